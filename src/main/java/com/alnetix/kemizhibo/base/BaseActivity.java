package com.alnetix.kemizhibo.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alnetix.kemizhibo.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Puts the title in the layout's title bar, whose back control closes the screen.
     */
    public void initTitle(String title) {
        ((TextView) findViewById(R.id.title_text)).setText(title);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
