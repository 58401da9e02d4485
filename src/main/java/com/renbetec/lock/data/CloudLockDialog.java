/*
 * Builds and shows a two-button confirmation dialog from one inflated layout. The layout holds a
 * title, an optional subtitle and one label/value row for each message item. The finished view
 * goes to DialogUtils along with the localized cancel and confirm captions. The caller's two click
 * listeners are passed through unchanged, so whatever happens on confirm or cancel is decided by
 * the caller.
 */
package com.renbetec.lock.data;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.lock.bean.DialogMessageItem;
import com.renbetec.view.DialogUtils;

import java.util.List;

public class CloudLockDialog {

    public static void showLockDialog(
            Context context,
            String title,
            String subtitle,
            List<DialogMessageItem> items,
            DialogInterface.OnClickListener cancelListener,
            DialogInterface.OnClickListener confirmListener) {

        View root = LayoutInflater.from(context).inflate(R.layout.cloud_lock_dialog_layout, null);
        
        LinearLayout messageItemsLayout = (LinearLayout)root.findViewById(R.id.messageItemsLayout);
        TextView titleView = (TextView)root.findViewById(R.id.title);
        TextView subTitleView = (TextView)root.findViewById(R.id.subtitle);
        
        titleView.setText(title);
        // An empty or null subtitle hides its view with GONE, so the view takes no space instead
        // of leaving a blank line under the title.
        if(!TextUtils.isEmpty(subtitle)){
            subTitleView.setText(subtitle);
        }else{
            subTitleView.setVisibility(View.GONE);
        }
        
        // A null list shows the dialog with no rows. Otherwise rows are appended in list order,
        // with each item's key as the label and its value as the value text.
        if(items != null){
        
            LayoutInflater inflater = LayoutInflater.from(context);
            
            for(DialogMessageItem item : items){
                // The row is inflated without attaching it to a parent; it is attached by the
                // addView call below.
                View view = inflater.inflate(R.layout.cloud_lock_dialog_item_layout, null, false);
    
                TextView labelTextView = (TextView)view.findViewById(R.id.labelTextView);
                TextView valueTextView = (TextView)view.findViewById(R.id.valueTextView);
                
                labelTextView.setText(item.key );
                valueTextView.setText(item.value );
                
                messageItemsLayout.addView(view);
            }
        }
        
        // The dialog is shown at once and nothing is returned. Any result reaches the caller only
        // through the two listeners.
        DialogUtils.showTwoButtonDialogWithCustomView(context, root,
                context.getResources().getString(R.string.string_cancel),
                context.getResources().getString(R.string.string_confirm)
                ,cancelListener
                ,confirmListener);
        
    }
}
