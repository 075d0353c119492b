// Stand-in for the easy.dialog.library dialog library (not served). It shows a real dialog: a coloured
// header with the title, the message, and one button that calls the listener and closes the dialog.
package easy.dialog.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogBuilder {
    private final Context context;
    private int headerColor = Color.DKGRAY;
    private int buttonTextColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private String title = "";
    private String message = "";
    private String positiveButtonText = "OK";
    private DialogClickListener positiveClickListener;
    private boolean cancelableOnTouchOutside;
    private Typeface font = Typeface.DEFAULT;
    private DialogAnimation animation;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setHeaderColor(int color) {
        headerColor = color;
        return this;
    }

    public DialogBuilder setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public DialogBuilder setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveButtonText(String text) {
        positiveButtonText = text;
        return this;
    }

    public DialogBuilder setPositiveClickListener(DialogClickListener listener) {
        positiveClickListener = listener;
        return this;
    }

    public DialogBuilder setCancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    public DialogBuilder setFont(DialogFont font) {
        this.font = Typeface.create(font.family, Typeface.NORMAL);
        return this;
    }

    public DialogBuilder setAnimation(DialogAnimation animation) {
        this.animation = animation;
        return this;
    }

    public void show() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(backgroundColor);

        TextView header = text(title, 22);
        header.setBackgroundColor(headerColor);
        header.setTextColor(Color.WHITE);
        TextView body = text(message, 18);
        body.setTextColor(Color.BLACK);

        Button button = new Button(context);
        button.setText(positiveButtonText);
        button.setTextColor(buttonTextColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTypeface(font);
        button.setOnClickListener(view -> {
            dialog.dismiss();
            if (positiveClickListener != null) {
                positiveClickListener.onClick();
            }
        });

        layout.addView(header);
        layout.addView(body);
        layout.addView(button);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        if (animation != null) {
            dialog.getWindow().setWindowAnimations(animation.style);
        }
        dialog.show();
    }

    private TextView text(String value, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTypeface(font);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
