/*
 * Represents one row of a call-log list, which may also be a section header marked by headerFlag
 * and headerLabel, and is Serializable so whole rows can go through Java serialization. Each
 * constructor fills a different subset of fields and leaves the rest null or false. Every string
 * getter except getDestino replaces a null field with an empty string and stores it, so later
 * reads of those fields never return null.
 */
package com.valneza.telecaller.models;

import java.io.Serializable;

public class CallogsList implements Serializable {
    /**
     * Fixed version number, so serialized rows stay readable after recompiling as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String subject;
    private String direction;
    private String startDateTime;
    private String destNo;
    private String sourceNo;
    private String totalDuration;
    private String status;
    private boolean sim1;
    private boolean sim2;
    public boolean selected;
    public boolean headerFlag;
    public String headerLabel;
    public String tag;
    public String pnName;
    public int id;
    private String photoUrl;


    /**
     * Contact-style entry: only name, number and photo URL are set.
     */
    public CallogsList(String contactName, String contactPhone, String photoUrl){
        this.pnName = contactName;
        this.destNo = contactPhone;
        this.photoUrl = photoUrl;
    }

    public CallogsList() {
    }

    /**
     * Takes the source number before the destination number, the reverse of the nine-argument
     * constructor below, so arguments must follow each constructor's own order.
     */
    public CallogsList(String subject, String direction, String sdate, String sourceno, String destino, String totaltime, String status, boolean flag, boolean headerFlag, String headertext, String tag, String pnName) {
        this.subject = subject;
        this.direction = direction;
        this.startDateTime = sdate;
        this.sourceNo = sourceno;
        this.destNo = destino;
        this.totalDuration = totaltime;
        this.status = status;
        this.selected= flag;
        this.headerFlag = headerFlag;
        this.headerLabel = headertext;
        this.tag = tag;
        this.pnName = pnName;
    }

    /**
     * Destination comes before source here; the selected, header and tag fields keep their
     * defaults.
     */
    public CallogsList(String subject, String direction, String sdate, String destino, String sourceno,  String totaltime, String status, boolean sim1, boolean sim2) {
        this.subject = subject;
        this.direction = direction;
        this.startDateTime = sdate;
        this.destNo = destino;
        this.sourceNo = sourceno;
        this.totalDuration = totaltime;
        this.status = status;
        this.sim1 = sim1;
        this.sim2 = sim2;
    }

    /**
     * Leaves subject and source number null; their getters later return empty strings.
     */
    public CallogsList(String direction, String sdate, String destino, String totaltime, String status, String pnName) {
        this.direction = direction;
        this.startDateTime = sdate;
        this.destNo = destino;
        this.totalDuration = totaltime;
        this.status = status;
        this.pnName = pnName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSim1() {
        return sim1;
    }

    public void setSim1(boolean sim1) {
        this.sim1 = sim1;
    }

    public boolean isSim2() {
        return sim2;
    }

    public void setSim2(boolean sim2) {
        this.sim2 = sim2;
    }

    public String getPhotoUrl() {
        // Writes the empty string back into the field, so this getter changes state on a null
        // read.
        if(photoUrl==null) photoUrl ="";
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Unlike getDestiNo, returns destNo unchanged and can yield null.
     */
    public String getDestino(){return destNo;}

    public void setDestino(String destino) {
        this.destNo = destino;
    }

    public String getPnName(){
        if(pnName == null) pnName = "";
        return pnName;
    }

    public String getTag() {
        if(tag == null) tag = "";
        return tag;
    }

    public void setTag(String tag) {
        // Normalizes null to an empty string before storing, matching what getTag returns.
        if(tag == null) tag = "";
        this.tag = tag;
    }

    public String getSubject() {
        if(subject == null) subject = "";
        return subject;
    }
    public String getDirection() {
        if(direction == null) direction = "";
        return direction;
    }
    public String getSDate() {
        if(startDateTime == null) startDateTime = "";
        return startDateTime;
    }
    public String getDestiNo() {
        if(destNo == null) destNo = "";
        return destNo;
    }
    public String getSourceNo() {
        if(sourceNo == null) sourceNo = "";
        return sourceNo;
    }
    public String getTotalTime(){
        if(totalDuration == null) totalDuration = "";
        return totalDuration;
    }
    public String getStatus(){
        if(status == null) status = "";
        return status;
    }
    /**
     * Boolean accessors return the field directly, so an unset flag reads as false.
     */
    public boolean getSelected(){return selected;}
    public void setSelected(boolean value) { this.selected =value;}

    public String getHeadertext(){
        if(headerLabel == null) headerLabel = "";
        return headerLabel;
    }
    public boolean isHeaderFlag(){ return headerFlag;}

}
