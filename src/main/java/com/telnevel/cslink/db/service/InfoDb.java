/*
 * Stores connection settings (API server, port, user id and user key) in the Info SQLite table
 * through DbHelper. getQueryForCreateTable supplies the schema; get reads every row into a list,
 * set upserts one row by userId, and delete empties the table. Each operation opens its own
 * database handle, works inside a transaction and closes the handle in finally, so no database
 * state is kept between calls. Exceptions are caught and logged, not thrown.
 */
package com.telnevel.cslink.db.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telnevel.cslink.db.DbHelper;
import com.telnevel.cslink.db.bean.InfoDbBean;

import java.util.ArrayList;

/**
 * Info DB 관리
 * */
public class InfoDb extends DbHelper{

    public final static String TABLE_NAME = "Info";

    private static final String TAG = "InfoDb";

    public InfoDb(Context context) {
        super(context);
    }

    /**
     * Builds a schema with four TEXT columns and no key, producing "CREATE TABLE Info(apiServer
     * TEXT, apiPort TEXT, userId TEXT, userKey TEXT )". The FIELD_ constants are compile-time
     * constants, so using them before their declaration below is fine.
     */
    public static final String getQueryForCreateTable(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE " + TABLE_NAME + "(");
        buffer.append(FIELD_API_SERVER + " TEXT, ");
        buffer.append(FIELD_API_PORT + " TEXT, ");
        buffer.append(FIELD_USER_ID + " TEXT, ");
        buffer.append(FIELD_USER_KEY + " TEXT ");
        buffer.append(")");
        return buffer.toString();
    }

    public final static String FIELD_API_SERVER = "apiServer";
    public final static String FIELD_API_PORT = "apiPort";
    public final static String FIELD_USER_ID = "userId";
    public final static String FIELD_USER_KEY = "userKey";

    public ArrayList<InfoDbBean> get(){
    	Log.d(TAG, "get InfoDbBean");
        // The result is never null. If the table has no rows, or an exception occurs before the
        // first row, the list is empty; an exception midway returns the rows already read.
        ArrayList<InfoDbBean> infoListBean = new ArrayList<InfoDbBean>(1);
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {//TABLE_NAME 안의 모든 값을 select 한다
        	//select 칼럼 조회해서 InfoDbBean 에다 담아서 또 리스트에 담는다
            Cursor cursor = db.query(TABLE_NAME,
                                     new String[]{FIELD_API_SERVER, FIELD_API_PORT, FIELD_USER_KEY, FIELD_USER_ID},
                                     null, null, null, null, null);
            while ( cursor.moveToNext() ) {
            	InfoDbBean bean = new InfoDbBean();
                // Columns are looked up by name, so the projection's column order does not need to
                // match the table's.
                bean.setApiServer(cursor.getString(cursor.getColumnIndex(FIELD_API_SERVER)));
                bean.setApiPort(cursor.getString(cursor.getColumnIndex(FIELD_API_PORT)));
                bean.setUserKey(cursor.getString(cursor.getColumnIndex(FIELD_USER_KEY)));
                bean.setUserId(cursor.getString(cursor.getColumnIndex(FIELD_USER_ID)));
                infoListBean.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (db != null) {
                // This transaction holds only a read, so marking it successful even after an
                // exception commits no changes.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
        }
        return infoListBean;
    }
    
    /**
     * Upsert keyed by userId: rows with that userId are updated, otherwise one row is inserted. A
     * null userId fails when the argument is bound; that is caught and logged, and the transaction
     * is rolled back, so nothing is stored.
     */
    public void set(InfoDbBean bean){
    	Log.d(TAG, "set InfoDbBean");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(FIELD_API_SERVER, bean.getApiServer());
            contentValues.put(FIELD_API_PORT, bean.getApiPort());
            contentValues.put(FIELD_USER_KEY, bean.getUserKey());
            contentValues.put(FIELD_USER_ID, bean.getUserId());
        	// Checks for an existing row with this userId to choose between update and insert.
        	// Because userId has no unique constraint, the update rewrites every matching row.
        	Cursor c = db.query(TABLE_NAME, null, FIELD_USER_ID + "=?", new String[]{bean.getUserId()}, null, null, null);
        	if(c.moveToNext()) {
        		//이미 저장된 값이 있으므로 업데이트 한다
        		db.update(TABLE_NAME, contentValues, FIELD_USER_ID + "=?", new String[]{bean.getUserId()});
        	} else {
        		//아직 저장되지 않은 값이므로 인서트 한다
        		db.insert(TABLE_NAME, null, contentValues);
        	}
        	c.close();
            // Reached only when nothing threw; otherwise endTransaction rolls back the pending
            // update or insert.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void delete(String userId) {
		SQLiteDatabase db = null;
        try {
        	db = getWritableDatabase();
            db.beginTransaction();
            //테이블의 모든 행을 삭제한다
            db.delete(TABLE_NAME, null, null);
        } catch (Exception ex) {
            // userId does not narrow the delete above; it appears only in this message, which is
            // written when an exception is caught.
            Log.i(TAG, userId + " delete 완료");
        } finally {
            if (db != null) {
                // Set in finally, not inside the try, so the delete is committed whenever a
                // transaction was begun.
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
        }
	}
}
