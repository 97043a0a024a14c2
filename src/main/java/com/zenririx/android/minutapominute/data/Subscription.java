/*
 * Holds one subscription record in public fields (start and end timestamp strings, id, access
 * list, code) and derives from it whether it is valid right now, which tier it grants, and display
 * strings. getSubAccess turns the access list into a SubType, and getName, isClubActive and
 * isStandardActive all build on it. The SubType priority lets callers rank several subscriptions
 * by tier.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.DateUtils;
import com.zenririx.android.minutapominute.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class Subscription {

    /**
     * Tier ranking: a higher priority wins, from CLUB at 3 down to OTHER at 0.
     */
    public enum SubType {
        CLUB(3),
        STANDARD(2),
        MINI(1),
        OTHER(0);

        private final int priority;

        SubType(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    public String end_at;
    public String start_at;
    public String id;
    public List<String> access;
    public String code;

    private final static String ACCESS_CLUB = "club";
    private final static String ACCESS_STANDARD = "standard";
    private static final String MOBILE = "mobile";
    private static final String WEB = "web";

    public boolean isValid(){
        Date now = new Date();
        // Both bounds are exclusive, so a subscription whose start or end equals the current
        // instant exactly is not valid; both dates are parsed again from their strings on every
        // call.
        if (now.after(getStart()) && now.before(getEnd())){
            return true;
        }
        return false;
    }

    public String getName(Context context){
        if (getSubAccess() == SubType.CLUB){
            return context.getString(R.string.subscription_type_club);
        }
        if (getSubAccess() == SubType.STANDARD){
            return context.getString(R.string.subscription_type_standard);
        }
        if (getSubAccess() == SubType.MINI){
            return context.getString(R.string.subscription_type_mini);
        }
        // OTHER gets an empty label rather than a resource string.
        return "";
    }

    public String getAccessCSV(){
        // For example access ["web", "mobile"] gives "web, mobile".
        return TextUtils.join(", ", access);
    }

    public Date getStart(){
        // Builds a new Date on each call from the parsed start_at string; nothing is cached.
        return new Date(StringUtils.parseStringTimestampToDate(start_at));
    }

    public Date getEnd(){
        return new Date(StringUtils.parseStringTimestampToDate(end_at));
    }

    public String getEndFormatted() {
        return DateUtils.getFormattedFullDate(getEnd(), false);
    }

    public String getCode() {
        return code;
    }

    /**
     * Checks run from highest tier down, so a list holding both "club" and "standard" yields CLUB.
     * Examples: ["web"] gives MINI, ["web", "mobile"] gives OTHER, and an empty list gives OTHER.
     */
    public SubType getSubAccess(){
        if (access.contains(ACCESS_CLUB))
            return SubType.CLUB;
        if (access.contains(ACCESS_STANDARD))
            return SubType.STANDARD;

        // mini subs don't contain mobile, but only web
        if (!access.contains(MOBILE) && access.contains(WEB))
            return SubType.MINI;

        return SubType.OTHER;
    }

    public boolean isClubActive(){
        return getSubAccess() == SubType.CLUB;
    }

    public boolean isStandardActive(){
        return getSubAccess() == SubType.STANDARD;
    }
}
