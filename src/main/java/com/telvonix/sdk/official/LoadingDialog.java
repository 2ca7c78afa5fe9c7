/*
 * Full-width, non-cancelable dialog with a half-dimmed background that shows one line of text. The
 * text is stored first and applied when the view exists, so showLoading works both before and
 * after the first onCreate.
 */
package com.telvonix.sdk.official;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvonix.sdk.util.TPFRes;

public class LoadingDialog extends Dialog {
    private String content;
    private TextView descTv;

    public LoadingDialog(Context context) {
        // The theme, the layout and the text view are all looked up by resource name at runtime.
        super(context, TPFRes.getStyleIdByName(context, "TPF_Theme_Dialog_Custom"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TPFRes.getLayoutIdByName(getContext(), "tpf_dialog_loading"));

        setCancelable(false);
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = TPFRes.getScreenWidth(getContext());
            getWindow().setAttributes(params);
            getWindow().setDimAmount(0.5f);
        }
        int resIdByName = TPFRes.getResIdByName(getContext(), "tpf_desc_tv");
        // descTv stays null until onCreate runs, which is why showLoading checks it before setting
        // text.
        descTv = findViewById(resIdByName);
        descTv.setText(content);
    }

    /**
     * The first show() triggers onCreate, which then applies the stored content.
     */
    void showLoading(String desc) {
        this.content = desc;

        if (descTv != null) {
            descTv.setText(content);
        }

        show();
    }

    void hideLoading() {
        dismiss();
    }
}
