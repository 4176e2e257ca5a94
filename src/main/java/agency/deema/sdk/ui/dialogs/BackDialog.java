/*
 * Shows a confirm dialog that only its buttons can close, fills its texts from a DialogConfig, and
 * turns the two button taps into BackDialogListener callbacks. show builds and displays the
 * dialog, then widens it through setSize. onClick reports the tapped button and dismisses the
 * dialog. show must therefore run before any click or setSize call.
 */
package agency.deema.sdk.ui.dialogs;

import agency.deema.sdk.DialogConfig;
import agency.deema.sdk.R;
import agency.deema.sdk.ui.listeners.BackDialogListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class BackDialog implements View.OnClickListener {
    private BackDialogListener listener;
    private Context context;
    private Dialog dialog;
    private DialogConfig dialogConfig;

    public BackDialog(Context context, DialogConfig dialogConfig, BackDialogListener listener) {
        this.context = context;
        this.dialogConfig = dialogConfig;
        this.listener = listener;
    }

    /**
     * Each call builds a new Dialog and replaces the stored one. Null or empty config texts leave
     * whatever text the layout defines.
     */
    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.back_dialog);
        // Back presses and outside taps cannot close the dialog, so one of the two buttons is the
        // only way out.
        dialog.setCancelable(false);
        TextView title = dialog.findViewById(R.id.txt_title);
        TextView description =  dialog.findViewById(R.id.txt_description);
        Button btnOk = dialog.findViewById(R.id.btn_ok);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        String txtTitle = dialogConfig.getTitle();
        String txtDescription = dialogConfig.getDescription();
        String txtOk = dialogConfig.getOkButtonText();
        String txtCancel = dialogConfig.getCancelButtonText();

        if(txtTitle != null && !txtTitle.equals("")){
            title.setText(txtTitle);
        }
        if(txtDescription != null && !txtDescription.equals("")){
            description.setText(txtDescription);
        }
        if(txtOk != null && !txtOk.equals("")){
            btnOk.setText(txtOk);
        }
        if(txtCancel != null && !txtCancel.equals("")){
            btnCancel.setText(txtCancel);
        }

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();
        // Sizing runs after show, once the window exists with its attributes.
        setSize();
    }

    /**
     * The context must be an Activity, since its window manager supplies the display width. On a
     * 1080-pixel-wide display the dialog becomes 972 pixels wide.
     */
    public void setSize() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        if (dialog.getWindow() == null || dialog.getWindow().getAttributes() == null) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int displayWidth = displayMetrics.widthPixels;

        // Copying the current attributes keeps height, gravity and the other settings, so only the
        // width changes.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (displayWidth * 0.9f);

        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The OK button reports onBackDialogCancelVideo, and the cancel button reports
        // onBackDialogContinueVideo.
        if (id == R.id.btn_ok) {
            listener.onBackDialogCancelVideo();
        } else if (id == R.id.btn_cancel) {
            listener.onBackDialogContinueVideo();
        }

        dialog.dismiss();
    }
}
