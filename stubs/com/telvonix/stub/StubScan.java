package com.telvonix.stub;

import android.app.Activity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginScan;
import com.telvonix.sdk.module.TPFPluginScan;
import com.telvonix.sdk.util.TPFArray;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Stand-in for the camera scanner (a device, not rebuilt here): the image file named by
 * "ImagePath" takes the camera's place and is decoded with zxing. onScanQRCodeResult 10150 with
 * {Result}, or 10151 when the file is missing or holds no code.
 */
public class StubScan implements IPluginScan {

    public StubScan(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return TPFArray.contain(new String[]{TPFPluginScan.METHOD_NAME_SCAN_QRCODE}, methodName);
    }

    @Override
    public boolean scanQRCode(TPFSdkInfo info) {
        TPFSdkInfo result = new TPFSdkInfo();
        try {
            BufferedImage image = ImageIO.read(new File(String.valueOf(info.getString("ImagePath"))));
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
            result.put("Result", new MultiFormatReader().decode(bitmap).getText());
            TPFSdk.getInstance().onScanQRCodeResult(10150, "success", result);
        } catch (Exception e) {
            TPFSdk.getInstance().onScanQRCodeResult(10151, "no code: " + e, result);
        }
        return true;
    }
}
