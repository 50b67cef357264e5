/*
 * Button subclass that adds only the constructor layout inflation calls with a context and
 * attributes.
 */
package com.obsarel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/*
 * 设置自定义的button的样式
 */
public class MyButton extends Button {

    public MyButton(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    } 

}
