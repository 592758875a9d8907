// Stand-in for the TakePhoto library's implementation. Gallery and camera are other apps: it starts
// ACTION_PICK (image/*) or ACTION_IMAGE_CAPTURE (EXTRA_OUTPUT a temp file); on the result it crops
// the centre square to outputX x outputY, writes it as JPEG within the Luban size limit to the out
// Uri's file and calls takeSuccess (takeFail on error, takeCancel when the other app was cancelled).
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int REQUEST_PICK = 0x3001;
    private static final int REQUEST_CAPTURE = 0x3002;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private File captureFile;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outUri = savedInstanceState.getParcelable("takephoto_out");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("takephoto_crop");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("takephoto_compress");
            captureFile = (File) savedInstanceState.getSerializable("takephoto_capture");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takephoto_out", outUri);
        outState.putSerializable("takephoto_crop", cropOptions);
        outState.putSerializable("takephoto_compress", compressConfig);
        outState.putSerializable("takephoto_capture", captureFile);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored here; the TakePhoto library keeps it and shows a progress
        // dialog while it compresses when the flag is true.
        compressConfig = config;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        outUri = outPutUri;
        cropOptions = options;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        outUri = outPutUri;
        cropOptions = options;
        captureFile = new File(activity.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera writes into the file: hand it over as clip data with write access
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        try {
            Uri source = requestCode == REQUEST_PICK ? data.getData() : Uri.fromFile(captureFile);
            File out = new File(outUri.getPath());
            cropAndCompress(source, out);
            if (requestCode == REQUEST_CAPTURE && (compressConfig == null || !compressConfig.isEnableReserveRaw())) {
                captureFile.delete();
            }
            listener.takeSuccess(new TResult(new TImage(out.getPath())));
        } catch (Exception e) {
            listener.takeFail(new TResult(null), e.toString());
        }
    }

    private void cropAndCompress(Uri source, File out) throws IOException {
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        // The centre square is cut here with no crop screen at all; the library instead opens a
        // crop screen, its own or another app's, where the user picks the area.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        int width = cropOptions != null ? cropOptions.getOutputX() : side;
        int height = cropOptions != null ? cropOptions.getOutputY() : side;
        LubanOptions luban = compressConfig != null ? compressConfig.getLubanOptions() : null;
        if (luban != null) {
            width = Math.min(width, luban.getMaxWidth());
            height = Math.min(height, luban.getMaxHeight());
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        byte[] bytes;
        int quality = 90;
        do {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buffer);
            bytes = buffer.toByteArray();
            quality -= 10;
        } while (luban != null && bytes.length > luban.getMaxSize() && quality > 0);
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(bytes);
        }
    }
}
