/*
 * A progress dialog whose show() only queues the real show on the handler of the context's main
 * looper, so calls from any thread end up showing it on the UI thread. show(), dismiss(),
 * forceDismiss() and the queued runnable all lock this instance and share mShowPending and
 * mShowTime. A dismiss that arrives before the queued show has run cancels it. Exceptions thrown
 * by the underlying Dialog show or dismiss are swallowed.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;

public class XProgressDialog extends Dialog {
    /**
     * Set only after the underlying show succeeds; dismiss() compares it with the current time.
     */
    private long mShowTime;
    private Handler mHandler;
    /**
     * Set by show(), cleared by both dismiss methods; the runnable shows nothing once it is
     * cleared.
     */
    private boolean mShowPending;

    private TextView mMsgTV;

    private Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Locks the same monitor as show() and dismiss(), so the flag read here is the one
            // they last wrote.
            synchronized (XProgressDialog.this) {
                if (!mShowPending) {
                    return;
                }
                try {
                    XProgressDialog.super.show();
                    mShowTime = System.currentTimeMillis();
                } catch (Exception e) {
                }
            }
        }
    };

    public XProgressDialog(Context context) {
        super(context, R.style.XProgressDialog);

        mHandler = new Handler(context.getMainLooper());

        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dlg_progress);

        mMsgTV = (TextView)findViewById(R.id.dp_msg_tv);
    }

    @Override
    public synchronized void show() {
        mShowPending = true;
        // A zero delay still goes through the message queue, so a dismiss() made before the queue
        // reaches it can remove it.
        mHandler.postDelayed(mShowRunnable, 0);
    }

    public void setMessage(String msg) {
        mMsgTV.setText(msg);
    }

    @Override
    public synchronized void dismiss() {
        mHandler.removeCallbacks(mShowRunnable);
        mShowPending = false;
        // Returns here if the queued show has not yet run, because the cleared flag and removed
        // callback are enough.
        if (!isShowing()) {
            return;
        }
        // If the current time is past mShowTime, dismiss now; if both fall in the same
        // millisecond, the dismiss is queued behind the show instead.
        if (System.currentTimeMillis() - mShowTime > 0) {
            try {
                XProgressDialog.super.dismiss();
            } catch (Exception e) {
            }
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        XProgressDialog.super.dismiss();
                    } catch (Exception e) {
                    }
                }
            }, 0);
        }
    }

    /**
     * Skips the isShowing check and the timing test, and always calls the underlying dismiss.
     */
    public synchronized void forceDismiss() {
        mHandler.removeCallbacks(mShowRunnable);
        mShowPending = false;
        try {
            XProgressDialog.super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * The back key is ignored; together with setCanceledOnTouchOutside(false), only code can close
     * the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
