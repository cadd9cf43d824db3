/*
 * Message record for the Firebase Realtime Database. Its public fields and no-argument constructor
 * let the database map it, and toMap builds the same four keys by hand. The timestamp is kept as a
 * string, which MessageAdapter parses as epoch milliseconds.
 */
package com.brirovo.brirovo;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Message {
    public String message_body;
    public String message_time_stamp;
    public String message_source;
    public String message_destination;

    public Message(){

    }

    /**
     * The arguments go body, date, destination, source, while the fields list source before
     * destination. Callers must pass destination third.
     */
    public Message (String body, String date,String destination ,String Source) {
        message_body=body;
        message_time_stamp=date;
        message_source =Source;
        message_destination=destination;
    }

    public String getMessageBody() {
        return message_body ;
    }

    public String getMessageTimeStamp() {
        return message_time_stamp ;
    }

    public String getMessageDestination() {
        return message_destination ;
    }
    public String getMessageSource() {
        return message_source ;
    }


    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("message_body", message_body);
        result.put("message_time_stamp", message_time_stamp);
        result.put("message_destination", message_destination);
        result.put("message_source", message_source);
        return result;
    }

}
