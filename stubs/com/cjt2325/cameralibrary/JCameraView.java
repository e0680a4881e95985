// Stand-in for the camera library's view (com.cjt2325.cameralibrary is served by no registry; a
// camera is a device): plain buttons. 拍照 hands over a plain frame, 录像 writes a video file into
// the save path (no camera, so no footage) and hands over its path and a frame; 返回 and 更多
// call the left and right listeners. Features: 257 photos only, 258 videos only, 259 both.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JCameraView extends FrameLayout {
    private String saveVideoPath;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;
    private final Button capture;
    private final Button record;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        Button back = button(bar, "返回");
        capture = button(bar, "拍照");
        record = button(bar, "录像");
        Button right = button(bar, "更多");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClickListener.onClick();
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClickListener.onClick();
            }
        });
        capture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraListener.captureSuccess(frame());
            }
        });
        record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File video = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
                try {
                    new FileOutputStream(video).close();
                } catch (IOException e) {
                    errorListener.onError();
                    return;
                }
                cameraListener.recordSuccess(video.getAbsolutePath(), frame());
            }
        });
    }

    private Button button(LinearLayout bar, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setFeatures(int state) {
        capture.setVisibility((state & 1) != 0 ? VISIBLE : GONE);
        record.setVisibility((state & 2) != 0 ? VISIBLE : GONE);
    }

    /**
     * The quality is ignored in this stub; the library's view passes it on to set the recording
     * quality.
     */
    public void setMediaQuality(int quality) {
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.cameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        this.leftClickListener = clickListener;
    }

    public void setRightClickListener(ClickListener clickListener) {
        this.rightClickListener = clickListener;
    }

    /**
     * Empty in this stub; the library's view opens the camera and starts its preview here.
     */
    public void onResume() {
    }

    /**
     * Empty in this stub; the library's view stops the camera preview here.
     */
    public void onPause() {
    }
}
