/*
 * Models a team listing that Gson fills from JSON, where each @SerializedName gives the JSON key
 * for a field whose Java name may differ. The outer object holds the list of teams, each team
 * holds its id, name and list of members, and each member holds an id, a name and an attendance
 * flag.
 */
package com.valneza.telecaller.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllTeam {

    /**
     * Left null when the key is absent from the JSON, so the getter can return null and callers
     * must check before iterating.
     */
    @SerializedName("entry_list")
    private List<EntryListItem> entryList;

    public List<EntryListItem> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<EntryListItem> entryList) {
        this.entryList = entryList;
    }

    public static class EntryListItem {

        @SerializedName("team_members")
        private List<TeamMembersItem> teamMembers;

        @SerializedName("id")
        private String id;

        @SerializedName("team_name")
        private String teamName;

        public List<TeamMembersItem> getTeamMembers() {
            return teamMembers;
        }

        public void setTeamMembers(List<TeamMembersItem> teamMembers) {
            this.teamMembers = teamMembers;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }
    }

    public static class TeamMembersItem {

        /**
         * Kept as the raw string from the JSON; no conversion to a boolean is done in this class.
         */
        @SerializedName("attendance_allowed")
        private String attendance_allowed;

        @SerializedName("id")
        private String id;

        @SerializedName("team_member_name")
        private String teamMemberName;

        /**
         * Getter and setter names keep the underscore of the field name.
         */
        public String getAttendance_allowed() {
            return attendance_allowed;
        }

        public void setAttendance_allowed(String attendance_allowed) {
            this.attendance_allowed = attendance_allowed;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTeamMemberName() {
            return teamMemberName;
        }

        public void setTeamMemberName(String teamMemberName) {
            this.teamMemberName = teamMemberName;
        }
    }
}
