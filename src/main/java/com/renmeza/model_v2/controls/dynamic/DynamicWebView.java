/*
 * Shows HTML content from the configuration in a WebView, with an optional comment text and an
 * optional confirmation checkbox beneath it. The content arrives Base64-encoded and is decoded as
 * UTF-8 before loading. When the configuration asks for a checkbox, its checked state is the
 * field's value, an unchecked box counts as empty, and errors appear on the comment text.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorel.www.MoDel.Entities.BoolFieldValue2;
import com.jalrorel.www.MoDel.Entities.FieldValueBase2;
import com.jalrorel.www.MoDel.Entities.FormControl2;
import com.jalrorel.www.MoDel.Entities.WebViewConfiguration;
import com.renmeza.model_v2.R;
import com.renmeza.model_v2.common.EventManager;

import java.io.UnsupportedEncodingException;

public class DynamicWebView extends DynamicControlBase {

    private WebView mWebview;
    private TextView mComment;
    private CheckBox mCommentCB;
    

    private WebViewConfiguration mConfiguration;

    public DynamicWebView(Context context, FormControl2 formControl) {
        super(context, formControl);
        mConfiguration = (WebViewConfiguration) mFormControl.getConfiguration();
        
        super.setOrientation(LinearLayout.VERTICAL);
        
        View view = this.setLayout(R.layout.dynamic_webview);
        
        mWebview = (WebView) view.findViewById(R.id.webViewControl);
        // Consuming long presses, and turning off long-click and haptic feedback, keeps the
        // WebView from running its own long-press handling.
        mWebview.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebview.setLongClickable(false);
        mWebview.setHapticFeedbackEnabled(false);
        
        mComment = (TextView) view.findViewById(R.id.webViewCommentTV);
    	mCommentCB = (CheckBox) view.findViewById(R.id.webViewCommentCB);
    	// Checking the box clears an error shown on the comment text; unchecking leaves any error
    	// as it is.
    	mCommentCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mComment.setError(null);
				}
			}
		});

        byte[] data = Base64.decode(mConfiguration.getContent(), Base64.DEFAULT);

        // If decoding as UTF-8 throws, the exception is logged and an empty page is loaded.
        String html = "";
        try {
            html = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            EventManager.logException(e);
        }

        String comment = mConfiguration.getComment();
    	// The comment text is shown only when the configuration gives a non-empty one; otherwise
    	// the layout's own visibility stays.
    	if (!TextUtils.isEmpty(comment)) {
    		mComment.setVisibility(View.VISIBLE);
    		mComment.setText(comment);
            mComment.setFocusableInTouchMode(true);
    	}
    	if (mConfiguration.getCommentWithCheckbox()) {
    		mCommentCB.setVisibility(View.VISIBLE);
    		if (mConfiguration.getReadOnly()) {
    			mCommentCB.setEnabled(false);
    		}
    	}

        // Loaded as text/html in UTF-8 with an empty base URL and an empty history URL.
        mWebview.loadDataWithBaseURL("","" + html + "","text/html", "UTF-8", "");
    }

    @Override
    public boolean isEmpty() {
        // In checkbox mode an unchecked box means the field is empty; without a checkbox the field
        // never counts as empty.
        if (mConfiguration.getCommentWithCheckbox()) {
        	return !mCommentCB.isChecked();
        } else {
        	return false;
        }
    }

    @Override
    public void setValue(FieldValueBase2 value, boolean blocked) {
        // Values are applied only in checkbox mode and only when they are BoolFieldValue2;
        // anything else is ignored.
        if (mConfiguration.getCommentWithCheckbox() && value instanceof BoolFieldValue2) {
        	BoolFieldValue2 check = (BoolFieldValue2) value;
        	mCommentCB.setChecked(check.getValue());
        }
    }

    @Override
    public FieldValueBase2 getSelectedValue() {
    	// Without a checkbox the field has no value, so null is returned.
    	if (mConfiguration.getCommentWithCheckbox()) {
    		BoolFieldValue2 result = new BoolFieldValue2();
    		result.setValue(mCommentCB.isChecked());
    		return result;
    	} else {
    		return null;
    	}
    }

    @Override
    public void setError(CharSequence errorText) {
        mComment.setError(errorText);
    }
    
    @Override
    public boolean shouldFocus() {
    	// This control never asks to take focus, though shouldSave still makes its value saved.
    	return false;
    }
    
    @Override
    public boolean shouldSave() {
    	return true;
    }
    
    @Override
    public View getToolkitUIElement() {
    	// Returns the comment text, the same view on which setError shows errors.
    	return mComment;
    }
}
