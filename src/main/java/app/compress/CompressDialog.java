/*
 * Shows a dialog for editing video compression settings, prefilled from a copy of the given
 * ConfigData and from the source video's width, height, frame rate and bitrate. The hardware-codec
 * and watermark listeners write their toggle states into that copy as soon as they change. The Yes
 * handler parses the text fields into the same copy, hands it to the SDK service as a
 * CompressConfiguration when one exists, starts compressing the host's video and dismisses. Cancel
 * only dismisses. The dismiss listener is attached to the dialog itself, so it runs on both paths
 * and on the back key. All setup, including showing the dialog, happens in the constructor.
 */
package app.compress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.SdkService;
import com.rd.veuisdk.manager.CompressConfiguration;
import com.rd.veuisdk.manager.VideoMetadataRetriever;

import valberel.glitchvideoeditor.glitchvideoeffect.R;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.MainActivity;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.dialog.ConfigData;

import app.ads.CompressHost;

public class CompressDialog {

    public TextView sizeView;
    public TextView frameView;
    public TextView bitRateView;

    public Switch hwCodeSwitch;
    public CheckBox watermarkCheckBox;

    public EditText frameRateEdit;
    public EditText watermarkXEdit;
    public EditText watermarkYEdit;
    public EditText watermarkXZoomEdit;
    public EditText watermarkYZoomEdit;
    public EditText bitRateEdit;
    public EditText widthEdit;
    public EditText heightEdit;

    public final RelativeLayout cancelButton;
    public final RelativeLayout yesButton;

    public Activity activity;
    public Dialog dialog;

    /**
     * The copy that the listeners and the Yes handler write to; this class does not write to the
     * ConfigData passed to the constructor.
     */
    public ConfigData config;

    public VideoMetadataRetriever retriever;

    public CompressDialog(Activity activity, CompressDismissListener dismissListener,
                          VideoMetadataRetriever retriever, ConfigData config) {

        this.activity = activity;
        this.retriever = retriever;

        // Work on a copy of the given config, made through a Parcel
        this.config = new ConfigData();
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        this.config.readFromParcel(parcel);
        parcel.recycle();

        View view = activity.getLayoutInflater().inflate(R.layout.compress_config_dialog, null);

        dialog = new Dialog(this.activity, R.style.DialogTheme);
        dialog.setContentView(view);
        // With cancel enabled, the back key closes the dialog, and that also runs the dismiss
        // listener set at the end.
        dialog.setCancelable(true);

        sizeView = view.findViewById(R.id.srcSize);
        frameView = view.findViewById(R.id.srcFrame);
        bitRateView = view.findViewById(R.id.srcEncodingBitRate);
        hwCodeSwitch = view.findViewById(R.id.swEnableHWcode);

        // The listener is registered before setChecked, so if setChecked changes the switch state
        // it writes the same value back into the copy. Either way the field ends up equal to the
        // copied value.
        hwCodeSwitch.setOnCheckedChangeListener(new HwCodeListener(this));
        hwCodeSwitch.setChecked(this.config.hwCodeEnabled);

        watermarkCheckBox = view.findViewById(R.id.compressWatermark);
        watermarkCheckBox.setOnCheckedChangeListener(new WatermarkListener(this));
        watermarkCheckBox.setChecked(this.config.watermarkEnabled);

        frameRateEdit = view.findViewById(R.id.etCompressFrameRate);
        watermarkXEdit = view.findViewById(R.id.etCompressWatermarkXAxis);
        watermarkYEdit = view.findViewById(R.id.etCompressWatermarkYAxis);
        watermarkXZoomEdit = view.findViewById(R.id.etCompressWatermarkXZoom);
        watermarkYZoomEdit = view.findViewById(R.id.etCompressWatermarkYZoom);

        // Only nonzero sides are prefilled, so a zero side leaves its field empty. The Yes handler
        // reads an empty field back as 0, which round-trips the same bounds.
        if (this.config.cropBounds != null) {
            if (this.config.cropBounds.left != 0) {
                watermarkXEdit.setText( "" + this.config.cropBounds.left);
            }
            if (this.config.cropBounds.top != 0) {
                watermarkYEdit.setText("" + this.config.cropBounds.top);
            }
            if (this.config.cropBounds.right != 0) {
                watermarkXZoomEdit.setText("" + this.config.cropBounds.right);
            }
            if (this.config.cropBounds.bottom != 0) {
                watermarkYZoomEdit.setText("" + this.config.cropBounds.bottom);
            }
        }

        bitRateEdit = view.findViewById(R.id.etCompressBitRate);
        widthEdit = view.findViewById(R.id.etCompressVideoWidth);
        heightEdit = view.findViewById(R.id.etCompressVideoHeight);

        // These strings are shown as returned and also copied into the editable fields, so Yes
        // parses them again. A non-integer frame rate such as "29.97" fails Integer.valueOf and
        // leaves quality unchanged.
        String width = this.retriever.extractMetadata(VideoMetadataRetriever.METADATA_KEY_WIDTH);
        String height = this.retriever.extractMetadata(VideoMetadataRetriever.METADATA_KEY_HEIGHT);
        String frame = this.retriever.extractMetadata(VideoMetadataRetriever.METADATA_KEY_FRAME_RATE);

        // A missing bitrate shows as 0, the default of the config; one that is not an integer
        // throws NumberFormatException from the constructor.
        String bitrateText = this.retriever.extractMetadata(VideoMetadataRetriever.METADATA_KEY_BIT_RATE);
        int bitrate = TextUtils.isEmpty(bitrateText) ? 0 : Integer.parseInt(bitrateText);

        sizeView.setText(width + "*" + height);
        frameView.setText(frame);

        // The integer division drops everything below whole kilobits first. For example, 2,500,999
        // becomes 2500, and that shows as "2.5 M".
        bitRateView.setText(((bitrate / 1000) / 1000.0) + " M");

        // 2,500,000 is shown here as "2.50" in every locale, so Yes can parse it back.
        bitRateEdit.setText(String.format(Locale.US, "%.2f", (bitrate / 1000.0f / 1000.0f)));
        widthEdit.setText(width);
        heightEdit.setText(height);
        frameRateEdit.setText(frame);

        // Looked up through the dialog, which searches the content view set above.
        cancelButton = dialog.findViewById(R.id.cancel);
        yesButton = dialog.findViewById(R.id.yes);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frameRateEdit != null) {
                    // An empty field resets quality to 25. Text that does not parse throws inside
                    // the try, so quality keeps its earlier value.
                    if (!TextUtils.isEmpty(frameRateEdit.getText())) {
                        try {
                            CompressDialog.this.config.quality =
                                    Integer.valueOf(frameRateEdit.getText().toString());
                        } catch (Exception e) { /* Nothing */ }
                    } else {
                        CompressDialog.this.config.quality = 25;
                    }
                }

                if (bitRateEdit != null) {
                    try {
                        if (!TextUtils.isEmpty(bitRateEdit.getText())) {
                            // The value is in the same megabit units shown in the field. For
                            // example, "2.50" gives 2.5f, which is later passed to setBitRate. An
                            // empty field gives 0, and an unparsable one leaves ratio as it was.
                            CompressDialog.this.config.ratio =
                                    Float.valueOf(bitRateEdit.getText().toString());
                        } else {
                            CompressDialog.this.config.ratio = 0.0f;
                        }
                    } catch (Exception e) { /* Nothing */ }
                }

                if (widthEdit != null) {
                    try {
                        // An empty field stores 0. A non-integer leaves the earlier width
                        // unchanged, and the height below follows the same rule.
                        if (!TextUtils.isEmpty(widthEdit.getText())) {
                            CompressDialog.this.config.videoWidth =
                                    Integer.valueOf(widthEdit.getText().toString());
                        } else {
                            CompressDialog.this.config.videoWidth = 0;
                        }
                    } catch (Exception e) { /* Nothing */ }
                }

                if (heightEdit != null) {
                    try {
                        if (!TextUtils.isEmpty(heightEdit.getText())) {
                            CompressDialog.this.config.videoHeight =
                                    Integer.valueOf(heightEdit.getText().toString());
                        } else {
                            CompressDialog.this.config.videoHeight = 0;
                        }
                    } catch (Exception e) { /* Nothing */ }
                }

                // All four fields are parsed inside one try. A single bad field discards the whole
                // set and leaves cropBounds unchanged, while empty fields count as 0.
                if (watermarkXEdit != null) {
                    try {
                        float left = 0, top = 0, right = 0, bottom = 0;

                        if (!TextUtils.isEmpty(watermarkXEdit.getText())) {
                            left = Float.valueOf(watermarkXEdit.getText().toString());
                        }
                        if (!TextUtils.isEmpty(watermarkYEdit.getText())) {
                            top = Float.valueOf(watermarkYEdit.getText().toString());
                        }
                        if (!TextUtils.isEmpty(watermarkXZoomEdit.getText())) {
                            right = Float.valueOf(watermarkXZoomEdit.getText().toString());
                        }
                        if (!TextUtils.isEmpty(watermarkYZoomEdit.getText())) {
                            bottom = Float.valueOf(watermarkYZoomEdit.getText().toString());
                        }

                        // A RectF is created only when the copy had none, so an existing one is
                        // updated in place.
                        if (CompressDialog.this.config.cropBounds == null) {
                            CompressDialog.this.config.cropBounds = new RectF();
                        }

                        // For example, "10", "20", "" and "" become (10, 20, 0, 0). These bounds
                        // are passed to setWatermarkPosition below.
                        CompressDialog.this.config.cropBounds.set(left, top, right, bottom);

                    } catch (Exception e) { /* Nothing */ }
                }

                ConfigData data = CompressDialog.this.config;
                // Precondition: the dismiss listener given to the constructor must be a
                // CompressHost, or this click throws ClassCastException.
                CompressHost host = (CompressHost) dismissListener;
                SdkService sdkService = SdkEntry.getSdkService();
                // Without a service, the configuration step is skipped, but compression is still
                // started below.
                if (sdkService != null) {
                    // Output goes to a fixed folder under external storage.
                    sdkService.initCompressConfiguration(new CompressConfiguration.Builder()
                            .enableHWCode(data.hwCodeEnabled)
                            .setBitRate(data.ratio)
                            .setFrameRate(data.quality)
                            .enableWatermark(data.watermarkEnabled)
                            .setWatermarkPosition(data.cropBounds)
                            .setVideoSize(data.videoWidth, data.videoHeight)
                            .setSavePath(Environment.getExternalStorageDirectory() + "/DCIM/SlideJoy/Compress")
                            .get());
                }
                MainActivity mainActivity = host.owner;
                // Compression runs on the host's video path and reports through MainActivity's
                // compressListener.
                SdkEntry.onCompressVideo(mainActivity, host.videoPath, mainActivity.compressListener);

                // Dismissing here also triggers the dismiss listener registered below.
                dialog.dismiss();
            }
        });

        // Registered before show, so every way of closing the dialog reaches the listener.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

}
