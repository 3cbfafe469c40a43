/*
 * Shows a centred, modal confirmation dialog with cancel and delete buttons and a settable
 * description. The constructor builds the window and wires both buttons. Callers then chain
 * setDescription and setDeleteListener, since each returns the dialog, and call show. Delete calls
 * the listener's onConfirm and then dismisses, while cancel only dismisses.
 */
package play.music.enjoy.lzd.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import play.music.enjoy.lzd.player.R;

public class DeleteConfirmDialog extends Dialog {

    /**
     * Package-visible and set only through setDeleteListener; while it is null, a tap on delete
     * does nothing and the dialog stays open.
     */
    DeleteListener deleteListener;

    private TextView titleView;
    private TextView descriptionView;

    public DeleteConfirmDialog(Activity context) {
        super(context, R.style.dialog);

        //inflate 出来的布局作为Dialog的布局，然后再调用一次getWindow().setGravity(),可定义底部显示
        setContentView(R.layout.dialog_delete);
        // Taps outside the window do not close it, so it closes only through the two buttons or
        // the back key.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        //对话框宽度
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Display display = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams params = window.getAttributes();
        // Replaces the MATCH_PARENT width set above but keeps the WRAP_CONTENT height: on a
        // 1080-pixel-wide display the dialog is (int)(1080 * 0.8) = 864 pixels wide.
        params.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的
        window.setAttributes(params);

        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        TextView deleteView = (TextView) findViewById(R.id.tv_delete);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        titleView = (TextView) findViewById(R.id.tv_title);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(deleteListener != null) {
                    deleteListener.onConfirm();

                    dismiss();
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

    public DeleteConfirmDialog setDescription(String description) {
        descriptionView.setText(description);

        return this;
    }

    /**
     * 点击删除的时候触发
     */
    public interface DeleteListener {
        public void onConfirm();
    }

    public DeleteConfirmDialog setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;

        return this;
    }
}
