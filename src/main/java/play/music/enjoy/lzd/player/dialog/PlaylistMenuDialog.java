/*
 * Shows a bottom-anchored, full-width menu for one playlist with delete, rename and cancel entries
 * and a settable title. The constructor wires the entries; callers chain setTitleText,
 * setDeleteListener and setRenameListener, each returning the dialog, before show. Delete and
 * rename each call their listener and then dismiss. Neither passes any data, so any knowledge of
 * which playlist is meant must live in the listener itself.
 */
package play.music.enjoy.lzd.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import play.music.enjoy.lzd.player.R;

/**
 * 列表弹出框
 */
public class PlaylistMenuDialog extends Dialog {

    DeleteListener deleteListener;
    RenameListener renameListener;

    private TextView titleView;

    public PlaylistMenuDialog(Activity context) {
        super(context, R.style.dialog);

        //inflate 出来的布局作为Dialog的布局，然后再调用一次getWindow().setGravity(),可定义底部显示
        setContentView(R.layout.dialog_playlist_right);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        // Unlike the two centred dialogs, no 80% width override follows, so the MATCH_PARENT width
        // set below stays in force.
        window.setGravity(Gravity.BOTTOM);

        //对话框宽度
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        titleView = (TextView) findViewById(R.id.tv_title);
        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        TextView deleteView = (TextView) findViewById(R.id.tv_delete);
        TextView renameView = (TextView) findViewById(R.id.tv_rename);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An entry whose listener is unset does nothing when tapped and leaves the menu
                // open; when set, the listener runs before dismiss.
                if(deleteListener != null) {
                    deleteListener.onDelete();

                    dismiss();
                }

            }
        });

        renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(renameListener != null) {
                    renameListener.onRename();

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

    public PlaylistMenuDialog setTitleText(String title) {
        titleView.setText(title);

        return this;
    }

    /**
     * 点击删除的时候触发
     */
    public interface DeleteListener {
        public void onDelete();
    }

    public PlaylistMenuDialog setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;

        return this;
    }

    /**
     * Called from the rename entry with no arguments; showing any rename prompt is up to the
     * implementer.
     */
    public interface RenameListener {
        public void onRename();
    }

    public PlaylistMenuDialog setRenameListener(RenameListener renameListener) {
        this.renameListener = renameListener;

        return this;
    }
}
