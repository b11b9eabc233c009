/*
 * Builds its list once, in the constructor, from the accounts stored under cslogin. Each account
 * that passes the game and type filters becomes a TextView row in ll_multi_account_list. The rows
 * read mListener at tap time, so setOnItemClickListener may be called after construction. The
 * window is focusable, closes on outside touch, and takes the width the caller passes.
 */
package com.cs.csgamesdk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cs.csgamesdk.entity.Account;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.ResourceUtil;

import java.util.List;

/**
 * The saved accounts of this game, dropped below the account field: type 1 (account login) lists
 * those with a saved password, type 2 (phone login) those named by a phone number. A tap hands the
 * account on and closes the list.
 */
public class MultiAccountPopupWindow extends PopupWindow {

    private OnItemClickListener mListener;

    public MultiAccountPopupWindow(Context context, int width, int type) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(ResourceUtil.getLayoutId(context, "cs_popup_multi_account"), null);
        LinearLayout list = root.findViewById(ResourceUtil.getId(context, "ll_multi_account_list"));
        List<Account> accounts = CommonUtil.getAllAccount("cslogin");
        // A null list is taken as no accounts, and the window then shows an empty list.
        if (accounts != null) {
            for (final Account account : accounts) {
                String gameId = account.getGameid();
                // Skips accounts with no game id. While no game params are set it skips every
                // account, so only accounts saved for the running game are listed.
                if (TextUtils.isEmpty(gameId) || CSGameSDK.mGameParams == null || !gameId.equals(CSGameSDK.mGameParams.getGameId())) {
                    continue;
                }
                // Type 1 drops accounts without a password. Any other type drops names that are
                // not phone numbers; for example, with type 2 an account named "abc" is skipped.
                if (type == 1 ? TextUtils.isEmpty(account.getPassword()) : !CommonUtil.isPhoneNumber(account.getUserName())) {
                    continue;
                }
                // Inflated against list with attach false, so the row gets the list's layout
                // params but is added only once, by addView below.
                TextView item = (TextView) inflater.inflate(ResourceUtil.getLayoutId(context, "cs_item_multi_account"), list, false);
                item.setText(account.getUserName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(account);
                        }
                        // dismiss runs even when no listener is set, so a tap always closes the
                        // list.
                        dismiss();
                    }
                });
                list.addView(item);
            }
        }
        setContentView(root);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Account account);
    }
}
