// Stand-in for the GuideView coach-mark library (not served): a dimmed overlay over the activity
// that shows the text beside its target view and, when touched, removes itself and tells the
// listener which target was dismissed. Only the members the app calls.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {
    private final View target;
    private final GuideListener listener;

    private GuideView(Context context, View target, String text, GuideListener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        setBackgroundColor(0xB0000000);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.BLACK);
        message.setBackgroundColor(Color.WHITE);
        message.setPadding(24, 16, 24, 16);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (target != null) {
            int[] loc = new int[2];
            target.getLocationInWindow(loc);
            lp.leftMargin = loc[0];
            lp.topMargin = loc[1] + target.getHeight();
        }
        addView(message, lp);
    }

    public void show() {
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) {
                listener.onDismiss(target);
            }
        }
        return true;
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String contentText;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setContentText(String text) {
            contentText = text;
            return this;
        }

        /**
         * Gravity is ignored in this stub, where the message always sits below the target's left
         * edge, whereas the library places the message by this setting.
         */
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        /**
         * The dismiss type is ignored in this stub, where any touch that lifts dismisses the
         * guide, whereas the library uses this setting to choose which touches dismiss it.
         */
        public Builder setDismissType(DismissType dismissType) {
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            guideListener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, targetView, contentText, guideListener);
        }
    }
}
