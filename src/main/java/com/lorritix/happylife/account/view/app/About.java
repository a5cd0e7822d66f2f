/*
 * Static about screen: it shows its layout, titles the top bar and closes when the back arrow is
 * tapped.
 */
package com.lorritix.happylife.account.view.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;

public class About extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        ImageView back = (ImageView) findViewById(R.id.top_bar_back);
        TextView title = (TextView) findViewById(R.id.top_bar_title);
        title.setText("关于我们");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes this activity and sets no result for whoever started it.
                About.this.finish();
            }
        });
    }
}
