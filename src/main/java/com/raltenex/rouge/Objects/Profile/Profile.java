/*
 * Holds one tracked person's profile and derives cycle dates from it. veryLastMenses rolls the
 * stored last_menses date forward by whole periods up to the reference time in date, and
 * veryNextMenses adds one period to that. mensesPeriod and fecundityPeriod expand those two
 * anchors into lists of days, and statusDescription compares date against those lists to pick a
 * cycle phase, caching the resulting map in hashMapData. The object crosses Android component
 * boundaries as a Parcelable, writing and reading its fields in one fixed order, and can post
 * itself to a remote REST endpoint through the shared Volley queue.
 */
package com.raltenex.rouge.Objects.Profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.raltenex.rouge.DatabaseHandler.Data;
import com.raltenex.rouge.Objects.Profile.ProfileAction.ProfileAction;
import com.raltenex.rouge.Objects.Profile.ProfileMeta.ProfileMeta;
import com.raltenex.rouge.R;
import com.raltenex.rouge.Utils.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson skips these properties when mapping the object to or from JSON, so the reference time,
 * the cached status map, the recommended flag and the action list are not carried.
 */
@JsonIgnoreProperties({ "intValue", "profileActions","hashMapData","recommended","date"})
public class Profile implements Parcelable {

    // Status codes: the lioness, panther and cat cards of the new-profile sheet.
    public static final int REINE_MERE = 1;
    public static final int PANTHERE = 2;
    public static final int CHAT = 3;


    // Reference time in epoch milliseconds that all cycle calculations treat as now; it must be
    // set before veryLastMenses or statusDescription run, since both unbox it into a Date.
    public Long date;

    public String uid;
    public String serverId;
    public String createdAt;
    public String updatedAt;
    public String name;
    public String phone;
    // Start of a known menses as dd-MM-yyyy text; veryLastMenses parses it with exactly that
    // pattern and throws ParseException for anything else.
    public String last_menses;
    public String picture;
    public String online_picture;
    public int status;
    public String id;
    // Cycle length in days; veryLastMenses uses it as a modulo divisor, so it must be positive.
    public int period;
    public int age;

    // Number of fertile days listed by fecundityPeriod; being static, one value is shared by every
    // Profile, and reading any Profile from a Parcel overwrites it.
    public static int FECUNDITY_LENGTH = 6;
    public int sync;
    public boolean trash;
    // Days of bleeding per cycle; mensesPeriod lists this many days from each cycle start, and
    // statusDescription reads index MENSES_LENGTH - 1, so it must be at least 1.
    public int MENSES_LENGTH;
    public ArrayList<String> phones;
    public JSONArray metas;

    // Map returned by the most recent statusDescription call.
    public HashMap<String,String> hashMapData;

    // Set to true by the start_period and menses branches of statusDescription; no branch sets it
    // back to false.
    public boolean recommended = false;

    public ArrayList<ProfileAction> profileActions;


    public ArrayList<ProfileMeta> profileMetas;


    // Defaults to a 28-day cycle with 4 menses days; createdAt holds Date.toString text, not the
    // dd-MM-yyyy pattern that last_menses needs.
    public Profile() {
        //defaults
        age = 0;
        period = 28;
        sync = 0;
        trash= false;
        MENSES_LENGTH = 4;
        online_picture = "";
        createdAt = new Date().toString();
    }


    // Reads fields in exactly the order writeToParcel writes them; a leading byte of 0 means date
    // was null, otherwise its long value follows.
    protected Profile(Parcel in) {
        if (in.readByte() == 0) {
            date = null;
        } else {
            date = in.readLong();
        }
        uid = in.readString();
        serverId = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        name = in.readString();
        phone = in.readString();
        last_menses = in.readString();
        picture = in.readString();
        online_picture = in.readString();
        status = in.readInt();
        id = in.readString();
        period = in.readInt();
        age = in.readInt();
        MENSES_LENGTH = in.readInt();
        FECUNDITY_LENGTH = in.readInt();
        recommended = in.readByte() != 0;
        profileActions = in.createTypedArrayList(ProfileAction.CREATOR);
        profileMetas = in.createTypedArrayList(ProfileMeta.CREATOR);
    }


    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    // Encodes the bitmap as PNG, which is lossless, so the quality value 80 has no effect; returns
    // the encoded bytes.
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    // Start of the current cycle: last_menses moved forward by whole periods up to date
    public Date veryLastMenses() throws ParseException {

        Date testDate = new Date(date);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date mensesDate = sdf.parse(last_menses);

        // Whole days from last_menses to date, truncated toward zero; when date precedes
        // last_menses the count is negative, the else branch runs and the parsed date is returned
        // unchanged.
        long diff = testDate.getTime() - mensesDate.getTime();

        int days = (int) (diff / (1000 * 60 * 60 * 24));
        // Example: period 28 and 65 elapsed days give 65 % 28 = 9, so the result is date minus 9
        // days, which is 56 days after last_menses; it keeps date's time of day rather than
        // midnight.
        if (days >= period) {
            days = days%period;
            c.setTime(testDate);
            c.add(Calendar.DATE,-days);
            return c.getTime();
        }else return mensesDate;
    }

    public ArrayList<Long> getMensesHistory() {
        return null;
    }

    // Start of the next cycle, veryLastMenses plus period days, e.g. 28 days later with the
    // default period.
    public Date veryNextMenses() throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(veryLastMenses());
        c.add(Calendar.DATE,period);
        return c.getTime();
    }

    // Fertile window starts 18 days before the next menses
    public ArrayList<Date> fecundityPeriod() throws ParseException {

        // Offsets run from -18 to -18 + FECUNDITY_LENGTH - 1 relative to the next menses; with 6
        // days and a 28-day cycle that is days 10 through 15 after the current cycle start.
        int diff = 18;
        ArrayList<Date> rangeFecundity = new ArrayList<>();
        Date start = this.veryNextMenses();
        Calendar c1 = Calendar.getInstance();

        for (int i = 0; i < FECUNDITY_LENGTH; i++) {
            int newDiff = i - diff;
            c1.setTime(start);
            c1.add(Calendar.DATE,newDiff);
            rangeFecundity.add(c1.getTime());
        }
        return rangeFecundity;
    }

    // Returns 2 * MENSES_LENGTH dates: MENSES_LENGTH days from the current cycle start, then the
    // same count from the next start, so index MENSES_LENGTH - 1 is the last day of the current
    // menses (start + 3 with the default 4).
    public ArrayList<Date> mensesPeriod() throws ParseException {
        int diff;
        ArrayList<Date> rangesMenses = new ArrayList<Date>();
        Calendar c = Calendar.getInstance();

        diff = 0;
        Date lastMensesStart = this.veryLastMenses();
        Date nextMensesStart = this.veryNextMenses();

        //adding the last period
        for (int i = 0; i < MENSES_LENGTH; i++) {
            int newDiff = diff + i;
            c.setTime(lastMensesStart);
            c.add(Calendar.DATE,newDiff);
            rangesMenses.add(c.getTime());
        }

        //adding the next period
        for (int i = 0; i < MENSES_LENGTH; i++) {
            int newDiff = diff + i;
            c.setTime(nextMensesStart);
            c.add(Calendar.DATE,newDiff);
            rangesMenses.add(c.getTime());
        }

        return rangesMenses;
    }

    // Picks the first phase whose bounds contain date and returns a map of display values: type,
    // days, icon resource ids as decimal strings, a mode label, and pregnancy text with a random
    // number prefixed to a localized string. Every branch stores the map in hashMapData before
    // returning. The helper lists are rebuilt on each comparison, reparsing last_menses every
    // time.
    public HashMap<String, String> statusDescription(Context context) throws ParseException {

        Date testDate = new Date(date);

        HashMap<String,String> data = new HashMap<>();
        // Phase one, inclusive bounds: from the current cycle start through the last menses day;
        // days is the time left, rounded up, e.g. one day after the start with 4 menses days gives
        // 2.
        if ((testDate.compareTo(this.veryLastMenses()) >= 0)&&testDate.compareTo(mensesPeriod().get(MENSES_LENGTH - 1)) <= 0) {
            long diffInMs = mensesPeriod().get(MENSES_LENGTH - 1).getTime() - testDate.getTime();
            int daysRemaining = (int) Math.ceil((double)diffInMs / (1000*60*60*24));
            data.put("days",String.valueOf(daysRemaining));
            data.put("type","end_menses");
            data.put("zone_icon",String.valueOf(R.drawable.ic_icon_open_droplet));
            data.put("mode",context.getString(R.string.terrain_risque));
            data.put("mode_icon",String.valueOf(R.drawable.ic_icon_open_droplet));
            Random random = new Random();
            // Prefix ranges from 0 to 9.
            data.put("pregnancy",random.nextInt(10)+context.getString(R.string.risque_de_grossesse));
            hashMapData = data;
            return data;
        }else if (testDate.compareTo(mensesPeriod().get(MENSES_LENGTH - 1)) > 0 && testDate.compareTo(fecundityPeriod().get(0)) < 0) {
            long diffInMs = fecundityPeriod().get(0).getTime() - testDate.getTime();
            int daysRemaining = (int) Math.ceil((double)diffInMs / (1000*60*60*24));
            data.put("days",String.valueOf(daysRemaining));
            data.put("type","start_period");
            data.put("zone_icon",String.valueOf(R.drawable.ic_ovum));
            data.put("mode","Full-contact");
            data.put("mode_icon",String.valueOf(R.drawable.banana_outline));
            Random random = new Random();
            // Prefix ranges from 29 to 88.
            data.put("pregnancy",29+random.nextInt(60)+context.getString(R.string.risque_de_grossesse));
            hashMapData = data;
            recommended = true;
            return data;
        }else if(testDate.compareTo(fecundityPeriod().get(0)) >= 0 && testDate.compareTo(fecundityPeriod().get(fecundityPeriod().size()-1)) <= 0){
            long diffInMs = testDate.getTime() - fecundityPeriod().get(0).getTime();
            int daysPast = (int) Math.ceil((double)diffInMs / (1000*60*60*24));
            data.put("type","period");
            data.put("days",String.valueOf(daysPast));
            data.put("zone_icon",String.valueOf(R.drawable.ic_ovum));
            data.put("mode","Condom");
            data.put("mode_icon",String.valueOf(R.drawable.ic_condom));
            Random random = new Random();
            // Prefix ranges from 19 to 98.
            data.put("pregnancy",19+random.nextInt(80)+context.getString(R.string.risque_de_grossesse));
            hashMapData = data;
            return data;
        }else if(testDate.compareTo(this.veryNextMenses()) <= 0 && testDate.compareTo(fecundityPeriod().get(fecundityPeriod().size()-1)) >= 0){
            long diffInMs = this.veryNextMenses().getTime() - testDate.getTime();
            int daysPast = (int) Math.ceil((double)diffInMs / (1000*60*60*24));
            data.put("type","menses");
            data.put("days",String.valueOf(daysPast));
            data.put("zone_icon",String.valueOf(R.drawable.ic_icon_open_droplet));
            data.put("mode","Full-contact");
            data.put("mode_icon",String.valueOf(R.drawable.banana_outline));
            Random random = new Random();
            // Prefix ranges from 0 to 9.
            data.put("pregnancy",random.nextInt(10)+context.getString(R.string.risque_de_grossesse));
            hashMapData = data;
            recommended = true;
            return data;
        }else{
            // Reached when date fits no phase, e.g. when it precedes last_menses; the map then
            // holds only raw comparison results and the last menses day, with no type key.
            data.put("compare_1",String.valueOf(testDate.compareTo(this.veryLastMenses())));
            data.put("compare_2",String.valueOf(mensesPeriod().get(MENSES_LENGTH - 1)));
            data.put("compare_3",String.valueOf(testDate.compareTo(fecundityPeriod().get(0))));
            data.put("compare_4",String.valueOf(testDate.compareTo(this.veryNextMenses())));
            hashMapData = data;
            return data;
        }

    }

    // Formats the date as day plus full month name in the default locale.
    public String getReadableDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
        return sdf.format(date);
    }

    public String getPhone() {
        return phone;
    }

    public ArrayList<ProfileAction> getActionsMade(){
        return null;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
    }

    // Posts name, phone, age, period, picture and last_menses, wrapped under an args key, to the
    // profiles route of the user id stored under I_CARE_ID. org.json drops a key when it is put
    // with a null value, so the four null entries are not sent. The request is queued and runs
    // asynchronously, and both callbacks ignore its outcome.
    public void uploadProfileOnline(Context context) throws JSONException {

        JSONObject profileData = new JSONObject();


        profileData.put("name",this.name);
        profileData.put("phone",this.phone);
        profileData.put("age",this.age);
        profileData.put("period",this.period);
        profileData.put("picture",this.picture);
        profileData.put("last_menses",this.last_menses);
        profileData.put("menses_history",null);
        profileData.put("_created_at",null);
        profileData.put("_updated_at",null);
        profileData.put("actions",null);

        JSONObject args = new JSONObject();
        args.put("args",profileData);

        String url1 = "https://app-server.example/wp-json/";

        String url = url1 +"/api/rouge/v1/user/" + Data.getInstance(context).__get("I_CARE_ID","STRING_TYPE") + "/profiles/";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, args, response -> {
                }, error -> {
                });
        VolleySingleton.getInstance(context).addToRequestQueue(jsObjRequest);

    }



    @Override
    public int describeContents() {
        return 0;
    }

    // Field order must match the Parcel constructor; date is preceded by a presence byte because
    // it is a nullable Long.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (date == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(date);
        }
        dest.writeString(uid);
        dest.writeString(serverId);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(last_menses);
        dest.writeString(picture);
        dest.writeString(online_picture);
        dest.writeInt(status);
        dest.writeString(id);
        dest.writeInt(period);
        dest.writeInt(age);
        dest.writeInt(MENSES_LENGTH);
        dest.writeInt(FECUNDITY_LENGTH);
        dest.writeByte((byte) (recommended ? 1 : 0));
        dest.writeTypedList(profileActions);
        dest.writeTypedList(profileMetas);
    }
}
