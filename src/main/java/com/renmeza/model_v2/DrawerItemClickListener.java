/*
 * Handles taps on the navigation drawer list: it highlights the tapped row and starts the screen
 * or action tied to that row's position. Positions 0 to 6 map to the constants below, so the
 * drawer entries must come in that order. The Context must be an Activity for the diagnostics and
 * exit entries and a MainActivity for support, because it is cast on those paths.
 */
package com.renmeza.model_v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private static final int STATUS = 0;
    private static final int DIAGNOSTICS = 1;
    private static final int SETTINGS = 2;
    private static final int SUPPORT = 3;
    private static final int PRIVACY_POLICY = 4;
    private static final int TERMS_AND_CONDITIONS=5;
    private static final int EXIT = 6;

    private Context mContext;

    public DrawerItemClickListener(Context context) {
        super();

        mContext = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Every visible child is reset to white before the tapped one is greyed, and each child
        // must be a TextView.
        for (int i = 0; i < parent.getChildCount(); i++)
            ((TextView) parent.getChildAt(i)).setTextColor(Color.WHITE);

        // getChildAt counts visible children only, so the position is offset by the first visible
        // one. It can still return null.
        TextView v = ((TextView) parent.getChildAt(position - parent.getFirstVisiblePosition()));

        // For example, with position 2 first on screen, a tap on position 5 reads child 3.
        if (v != null) {
            v.setTextColor(Color.rgb(160, 160, 160));
        }

        Intent intent;

        // A position outside 0 to 6 matches no case, so only the highlight changes.
        switch (position) {
            case STATUS:
                intent = new Intent(mContext, ApplicationStatusActivity.class);
                mContext.startActivity(intent);
                break;

            case DIAGNOSTICS:
                MainApplication.executeDiagnosticTool((Activity) mContext);
                break;

            case SETTINGS:
                intent = new Intent(mContext, PreferencesActivity.class);
                mContext.startActivity(intent);
                break;

            case SUPPORT:
                ((MainActivity) mContext).showSupportInfoDialog();
                break;

            case PRIVACY_POLICY:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Global.PRIVACY_POLICY_URL));
                mContext.startActivity(intent);
                break;

            case TERMS_AND_CONDITIONS:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Global.TERMS_AND_CONDITIONS_URL));
                mContext.startActivity(intent);
                break;

            case EXIT:
                MainApplication.exit((Activity) mContext);
                break;
        }
    }
}
