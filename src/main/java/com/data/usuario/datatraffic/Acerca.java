/*
 * Shows the activity_ajustes layout; its Salir button plays a brief fade and finishes the
 * activity, returning to whichever screen started it.
 */
package com.data.usuario.datatraffic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

public class Acerca extends AppCompatActivity {
    public ImageButton salir;
    /**
     * Fades the pressed view from full opacity to 80 percent as click feedback.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);

        salir = (ImageButton) findViewById(R.id.Salir);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                Acerca.this.finish();
            }
        });
    }
}
