package com.lanretro.monitor;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class IntroPagerAdapter extends PagerAdapter {
    int position = 0;
    Context context = null;
    LayoutInflater inflater = null;
    
    public IntroPagerAdapter(Context ctx) {
        this.context = ctx;
        inflater = LayoutInflater.from(this.context);
    }
    
    @Override
    public final int getCount() {
        return 5;
    }
    
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public final void finishUpdate(ViewGroup container) {}
    
    @Override
    public final void startUpdate(ViewGroup container) {}

    @Override
    public final Object instantiateItem(View container, int position) {
        View v = null;
        new View(context);
        this.position = position;
        
        switch (position) {    
            case 0:
                v = inflater.inflate(R.layout.intro_screen_1, null);
                ((ViewGroup) container).addView(v, 0);
                break;
            case 1:
            {
                v = inflater.inflate(R.layout.intro_screen_2, null);
                StringBuffer strbuff = new StringBuffer();
                strbuff.append("<html><font color=" + context.getResources().getColor(R.color.white) + ">" 
                        + context.getString(R.string.splash_html_2_1) + "</font><br></html>");
                strbuff.append("<html><u><font color=" + context.getResources().getColor(R.color.nortoncolor) + ">" 
                        + context.getString(R.string.splash_html_2_2) + "</font></u></html>");
                
                TextView html2text = (TextView) v.findViewById(R.id.intro_2_text_value);
                html2text.setText(Html.fromHtml(strbuff.toString()));
                ((ViewGroup) container).addView(v, 0);
                break;
            }
            case 2:
            {
                v = inflater.inflate(R.layout.intro_screen_3, null);
                StringBuffer strbuff3 = new StringBuffer();
                strbuff3.append("<html><font color=" + context.getResources().getColor(R.color.white) + ">" 
                        + context.getString(R.string.splash_3_desc_1) + "&nbsp;</font></html>");
                strbuff3.append("<html><font color=" + context.getResources().getColor(R.color.nortoncolor) + ">" 
                        + context.getString(R.string.splash_3_desc_2) + "&nbsp;</font></html>");
                strbuff3.append("<html><font color=" + context.getResources().getColor(R.color.white) + ">" 
                        + context.getString(R.string.splash_3_desc_3) + "</font></html>");
                
                TextView html3text = (TextView) v.findViewById(R.id.splash_3_desc);
                html3text.setText(Html.fromHtml(strbuff3.toString()));
                ((ViewGroup) container).addView(v);
                break;
            }
            case 3:
                v = inflater.inflate(R.layout.intro_screen_4, null);
                ((ViewGroup) container).addView(v);
                
                break;
            case 4:
                v = inflater.inflate(R.layout.intro_screen_5, null);
                TextView title5 = (TextView) v.findViewById(R.id.intro_5_text_title);
                title5.setText(R.string.splash_html_5);
                TextView desc51 = (TextView) v.findViewById(R.id.splash_5_desc_1);
                desc51.setText(R.string.splash_5_desc_1);
                TextView desc52 = (TextView) v.findViewById(R.id.splash_5_desc_2);
                desc52.setText(R.string.splash_5_desc_2);
                TextView desc53 = (TextView) v.findViewById(R.id.splash_5_desc_3);
                desc53.setText(R.string.splash_5_desc_3);
                ((ViewGroup) container).addView(v);
                
                break;
        }
        
        return v;
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
