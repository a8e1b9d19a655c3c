/*
 * Performance event carrying a code and two counters, added to the base event's JSON. Both
 * counters are written as -1 unless set. toJson returns null when the base JSON is null, or after
 * logging a JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfCountsEvent extends BaseEvent {
    public int code;
    public long perfCounts = -1;
    public long perfLatencies = -1;


    public static PerfCountsEvent create() {
        return new PerfCountsEvent();
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = super.toJson();
            if (jsonObject == null) return null;
            jsonObject.put("code", code);
            jsonObject.put("perfCounts", perfCounts);
            jsonObject.put("perfLatencies", perfLatencies);
            return jsonObject;
        } catch (JSONException e) {
            Logger3.logError(e);
            return null;
        }
    }

    @Override
    public String getMetricName() {
        return super.getMetricName();
    }
}
