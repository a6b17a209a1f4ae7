/*
 * List adapter for the status screen's event entries, where each row shows the local date and
 * time, the app version and the stack trace. Both constructors set the inflater that getView uses.
 */
package com.renmeza.model_v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renmeza.model_v2.ApplicationStatusActivity.EventsSystemMessages;
import com.renmeza.model_v2.common.Utils;

import java.util.List;

public class ApplicationStatusMessagesAdapter extends ArrayAdapter<EventsSystemMessages>
{
 

  /**
   * This constructor sets mInflater, which getView needs, from the context. The four-argument one
   * takes it as a parameter.
   */
  public ApplicationStatusMessagesAdapter(Context context, int textViewResId, List<EventsSystemMessages> list)
  {
     super(context, textViewResId, list);
     mInflater = LayoutInflater.from(context);
  }
private LayoutInflater mInflater;
  
  public ApplicationStatusMessagesAdapter(Context context, int textViewResId,	List<EventsSystemMessages> emails, LayoutInflater inflater)
  {
      super(context, textViewResId, emails);
      mInflater = inflater;

  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    EventsSystemMessages event = getItem(position);
    
    // A new row is inflated on every call and convertView is ignored, so each row is built fresh.
    convertView = mInflater.inflate(R.layout.listitem_application_status, parent, false);
    TextView datetime = (TextView) convertView.findViewById(R.id.listitem_application_status_datetime);
    TextView appVersion = (TextView) convertView.findViewById(R.id.listitem_application_status_app_version);
    TextView stack_trace = (TextView) convertView.findViewById(R.id.listitem_application_status_stack_trace);

    datetime.setText(Utils.getLocalDateTimeString(getContext(), event.getTime()));
    // The version is wrapped for display, for example "1.2" becomes "(v.1.2)".
    appVersion.setText("(v." + event.getAppVersion() + ")");
    stack_trace.setText(event.getStackTrace());

    return convertView;
  }
}
