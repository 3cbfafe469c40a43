/*
 * Shows a centred dialog with a text field, a cancel button and a submit button whose title and
 * label callers can change. After construction, callers chain setTitleText, setSubmitText and
 * setSubmitListener, as each returns the dialog, before show. Submit hands the typed text to the
 * listener and dismisses only when the text is not blank. Otherwise a short toast asks for a title
 * and the dialog stays open.
 */
package play.music.enjoy.lzd.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import play.music.enjoy.lzd.player.R;

public class PlaylistEditDialog extends Dialog {

    /**
     * Without a listener, submit does nothing at all, not even the blank check.
     */
    SubmitListener submitListener;

    private TextView titleView;
    private TextView submitView;

    public PlaylistEditDialog(Activity context) {
        super(context, R.style.dialog);

        //inflate 出来的布局作为Dialog的布局，然后再调用一次getWindow().setGravity(),可定义底部显示
        setContentView(R.layout.dialog_playlist);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        //对话框宽度
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Display display = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams params = window.getAttributes();
        // Width becomes 80% of the display, replacing the MATCH_PARENT set above; a 720-pixel
        // display gives 576 pixels.
        params.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的
        window.setAttributes(params);

        // Final so the submit click handler can read the field's text at the moment of the tap.
        final EditText contentView = (EditText) findViewById(R.id.et_content);
        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        submitView = (TextView) findViewById(R.id.tv_submit);
        titleView = (TextView) findViewById(R.id.tv_title);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(submitListener != null) {
                    String content = contentView.getText().toString();

                    // Only the blank check trims; the untrimmed text is passed on, so "  Rock "
                    // reaches onSubmit as typed, while "   " shows the toast.
                    if(!content.trim().equals("")) {
                        submitListener.onSubmit(content);

                        dismiss();
                    } else {
                        Toast.makeText(context, "请输入标题", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });
    }

    public PlaylistEditDialog setTitleText(String text) {
        titleView.setText(text);

        return this;
    }
    /**
     * 输入框获取到内容后,提交的时候触发
     */
    public interface SubmitListener {
        public void onSubmit(String content);
    }

    public PlaylistEditDialog setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;

        return this;
    }

    public PlaylistEditDialog setSubmitText(String text) {
        submitView.setText(text);

        return this;
    }
}
