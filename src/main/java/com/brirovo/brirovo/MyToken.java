/*
 * Record of one device's push registration as written under tokens/users. It holds the messaging
 * token, a millisecond timestamp, user id, username, display name, the event that caused the write
 * and a notification flag, all as strings. PhoenixMessagingService builds it, replaces null fields
 * with empty strings, and writes the output of toMap.
 */
package com.brirovo.brirovo;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class MyToken {
    public String token;
    public String time_stamp;
    public String userid;
    public String username;
    public String refresh;
    public String displayname;
    public String notification_on;

    public MyToken(){

    }

    /**
     * The parameters differ from the field order: display name is fifth and refresh sixth.
     * PhoenixMessagingService passes "true" or "false" as the notification flag.
     */
    public MyToken (String tk, String time, String user,String username, String display , String refresh , String notifications_on) {
        token=tk;
        time_stamp=time;
        userid=user;
        this.refresh=refresh;
        this.username=username;
        this.displayname=display;
        this.notification_on=notifications_on;
    }

    public String gettoken() {
        return token ;
    }

    public String gettimestamp() {
        return time_stamp ;
    }

    public String getuserid() {
        return userid ;
    }

    public String getusername() {
        return username ;
    }
    public String getrefresh() {
        return refresh ;
    }

    public String getdisplayname() {
        return displayname ;
    }

    public String getnotification_on() {
        return notification_on ;
    }


    /**
     * The keys match the public field names, so this map holds the same layout the database would
     * produce from the object itself.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("token", token);
        result.put("time_stamp", time_stamp);
        result.put("userid", userid);
        result.put("username", username);
        result.put("refresh", refresh);
        result.put("displayname", displayname);
        result.put("notification_on", notification_on);
        return result;
    }

}
