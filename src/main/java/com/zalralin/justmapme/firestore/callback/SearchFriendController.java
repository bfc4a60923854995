/*
 * Carries the state of an email-by-email friend search across repeated searchFriendByEMail calls:
 * emails still to query, emails already queried and the users found so far. The constructor and
 * setters keep the given lists by reference without copying, so the lists must be mutable and
 * non-null when a search runs; processedEmails starts empty.
 */
package com.zalralin.justmapme.firestore.callback;

import com.zalralin.justmapme.firestore.model.JustMapMeUser;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendController {
    private List<JustMapMeUser> searchResultList;
    private List<String> emailListToProcess;
    private List<String> processedEmails = new ArrayList<>();

    public SearchFriendController(List<JustMapMeUser> searchResultList, List<String> emailListToProcess) {
        this.searchResultList = searchResultList;
        this.emailListToProcess = emailListToProcess;

    }

    public List<JustMapMeUser> getSearchResultList() {
        return searchResultList;
    }

    public void setSearchResultList(List<JustMapMeUser> searchResultList) {
        this.searchResultList = searchResultList;
    }

    public List<String> getEmailListToProcess() {
        return emailListToProcess;
    }

    public void setEmailListToProcess(List<String> emailListToProcess) {
        this.emailListToProcess = emailListToProcess;
    }

    public List<String> getProcessedEmails() {
        return processedEmails;
    }

    public void setProcessedEmails(List<String> processedEmails) {
        this.processedEmails = processedEmails;
    }
}
