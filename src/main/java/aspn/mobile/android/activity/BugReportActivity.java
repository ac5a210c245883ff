/*
 * Shows a crash report screen. It reads a stack trace string from the launching intent's
 * STACKTRACE extra and prints a header with the app's version name, followed by the trace, in a
 * scrollable text view. The send button passes the trace to an email-style ACTION_SEND intent and
 * closes the screen, and cancel just closes it.
 */
package aspn.mobile.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import aspn.mobile.android.R;

public class BugReportActivity extends Activity {
    public static final String TAG = BugReportActivity.class.getSimpleName();
    public static final String STACKTRACE = "aspn.mobile.stacktrace";

    /**
     * Reads versionName from the package manager for this app's own package. Any exception is
     * swallowed, so the header falls back to an empty version string instead of failing.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bug_report_view);

        Intent intent = getIntent();
        final String stackTrace = intent.getStringExtra(STACKTRACE);

        TextView reportTextView = (TextView) findViewById(R.id.report_text);
        // Scrolling movement lets a long trace scroll inside the text view. Click and long-click
        // are turned off on the text.
        reportTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        reportTextView.setClickable(false);
        reportTextView.setLongClickable(false);

        final String versionName = getVersionName();

        reportTextView.append("Dove chat " + versionName + " has been crached!!");
        reportTextView.append(stackTrace);

        findViewById(R.id.send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "reports1@mail.example", "reports2@mail.example" });
                sendIntent.putExtra(Intent.EXTRA_TEXT, stackTrace);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Dove chat " + versionName + " exception report!");
                // The message/rfc822 type asks for apps that handle email. The activity finishes
                // right after handing off the intent, whichever app is picked.
                sendIntent.setType("message/rfc822");

                BugReportActivity.this.startActivity(sendIntent);
                BugReportActivity.this.finish();
            }
        });

        findViewById(R.id.cancel_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BugReportActivity.this.finish();
            }
        });
    }
}
