/*
 * Runs a full-screen barcode scan with a torch toggle button. onCreate hides the title and goes
 * fullscreen, finds the DecoratedBarcodeView and LED button, and wires the torch callbacks and the
 * click handler. It then builds a CaptureManager from the intent and saved state and starts
 * decoding. Each later lifecycle, state-saving and permission callback is forwarded to that
 * CaptureManager, and key presses go to the scanner view first.
 */
package com.torvarex.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScanActivity extends AppCompatActivity {


   private ImageButton buttonLed;
    /**
     * Mirrors the torch state; only the TorchListener callbacks change it, so a click toggles from
     * what the view last reported.
     */
    private boolean bTorch = false;
    private DecoratedBarcodeView barcodeScannerView;


    private CaptureManager capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content view is set, so this step
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏模式
        setContentView(R.layout.activity_qr);

        // The scanner view must exist before the torch listener and CaptureManager below are
        // attached to it.
        barcodeScannerView = initializeContent();
        buttonLed = findViewById(R.id.button_led);
        barcodeScannerView.setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                buttonLed.setBackground(getResources().getDrawable(R.drawable.xbutton_light_open));
                bTorch = true;
            }

            @Override
            public void onTorchOff() {
                buttonLed.setBackground(getResources().getDrawable(R.drawable.xbutton_light));
                bTorch = false;
            }
        });
        buttonLed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bTorch) {
                    barcodeScannerView.setTorchOff();
                } else {
                    barcodeScannerView.setTorchOn();
                }
            }
        });

        // initializeFromIntent reads scan settings from the launching intent and saved state
        // before decode starts the scan.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);


        capture.decode();
    }


    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_qr);

        return findViewById(R.id.dbv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
        // Turns the torch off whenever the activity leaves the foreground; onTorchOff then resets
        // the button image and bTorch.
        barcodeScannerView.setTorchOff();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity's default key handling runs only when the scanner view does not consume the
        // event.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
