/*
 * Shows each Message as a chat bubble in a list and reuses recycled row views. Every row layout
 * holds both a received bubble and a sent bubble. The adapter shows one and hides the other,
 * depending on whether the message's destination or source equals ChatActivity.USERID. It formats
 * the stored millisecond timestamp as hours:minutes:seconds.
 */
package com.brirovo.brirovo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message> {

    /**
     * Created on the first getView call and reused for every later row.
     */
    LayoutInflater inflater;

    public MessageAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

     View v = convertView;
     Message item = this.getItem(position);
     TextView incomingMessage = null ;
     TextView outgoingMessage = null ;
    TextView received_time_view = null;
    TextView sent_time_view = null;
    View received_view = null;
    View sent_view = null;

     if (inflater==null){
         inflater = LayoutInflater.from(getContext());
     }

     // A new row is inflated only when no recycled one is passed in. A recycled row still holds
     // the previous message's visibility and text until the branches below overwrite them.
     if (v == null) {
         v = inflater.inflate(R.layout.item_message_layout, parent, false);
     }

        received_view=v.findViewById(R.id.received_messagesview);
        sent_view=v.findViewById(R.id.sent_messagesview);

        incomingMessage = v.findViewById(R.id.text_message_body_received);
        outgoingMessage = v.findViewById(R.id.text_message_body_sent);
        received_time_view = v.findViewById(R.id.text_message_time_received);
        sent_time_view = v.findViewById(R.id.text_message_time_sent);
        Date message_date = new Date();
        String  message_body="";
     if (item != null) {
         message_body= item.getMessageBody();
       // The timestamp must be a decimal string of epoch milliseconds. If it is null or not a
       // number, Long.parseLong throws NumberFormatException.
       message_date = new Date(Long.parseLong(item.getMessageTimeStamp())); }

     if (item != null && item.getMessageDestination()!= null && item.getMessageSource() !=null ) {

         if (item.getMessageDestination().equals(ChatActivity.USERID)) {

             received_view.setVisibility(View.VISIBLE);
             sent_view.setVisibility(View.GONE);

             // Hours are not padded, but minutes and seconds are padded to two digits. For
             // example, 1 h 5 min 9 s local time shows as 1:05:09. Date.getHours and the related
             // getters use the device's default time zone.
             received_time_view.setText(String.format("%1$d:%2$02d:%3$02d", message_date.getHours(), message_date.getMinutes(), message_date.getSeconds()));
             if (message_body!=null) {
                 incomingMessage.setText(message_body);
             }
             else
             {incomingMessage.setText("");
             }
         }
         // This check is separate from the one above. A message whose source and destination both
         // equal USERID passes both checks, and because this branch runs last and hides the
         // received bubble, it shows as sent.
         if (item.getMessageSource().equals(ChatActivity.USERID)) {
             sent_view.setVisibility(View.VISIBLE);
             received_view.setVisibility(View.GONE);

             sent_time_view.setText(String.format("%1$d:%2$02d:%3$02d", message_date.getHours(), message_date.getMinutes(), message_date.getSeconds()));

             if (message_body!=null) {
                 outgoingMessage.setText(message_body);
             }
             else {outgoingMessage.setText("");
             } }


     }

     return v;
    }
}
