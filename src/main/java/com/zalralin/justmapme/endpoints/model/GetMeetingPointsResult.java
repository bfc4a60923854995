package com.zalralin.justmapme.endpoints.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Meeting points of the caller.
 */
public final class GetMeetingPointsResult extends GenericJson {

    @Key
    private java.util.List<MeetingPointTO> meetingPointList;

    public java.util.List<MeetingPointTO> getMeetingPointList() {
        return meetingPointList;
    }
}
