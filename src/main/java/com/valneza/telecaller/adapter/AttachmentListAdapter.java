/*
 * Shows one row per attachment map in a ListView, picking a file-type icon from the file name's
 * extension, showing a rounded size, and switching a trailing icon between a download glyph, a
 * progress spinner and a check mark. Tapping the row, or tapping the icon when a local copy
 * exists, opens that copy through AndroidDataStorage; otherwise the icon asks NoteAttachment for
 * the file and hands each returned entry to Utils.DownloadNoteFileAsync. Download progress lives
 * in the single field noteDownloadingStatus, which getView reads on every redraw. Removing a
 * "draft" row goes through DeleteNote and the row is dropped only after a success reply, while
 * other rows are dropped locally at once. Network callbacks switch to the UI thread before they
 * touch views or the list.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valneza.telecaller.APIServices.DeleteNote;
import com.valneza.telecaller.APIServices.NoteAttachment;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentListAdapter extends BaseAdapter implements ActivityCompat.OnRequestPermissionsResultCallback {
    private final Activity activity;
    private final String Recorded_id;
    private LayoutInflater inflater;
    /**
     * Key/value maps of the file entries from the latest download reply; it is cleared at the
     * start of each download so entries from an earlier reply are not written again.
     */
    final ArrayList<HashMap<String, Object>> DownloadNoteAttach=new ArrayList<>();
    /**
     * fileId remembers the last tapped row's id so onRequestPermissionsResult can retry it;
     * noteDownloadingStatus is one value for the whole adapter, so a change redraws every row with
     * the same status.
     */
    private String fileId="",noteDownloadingStatus="";
    /**
     * The caller's list, kept by reference, so removals and clear() change it for the caller too;
     * each row map is read for "filename", "fileSize", "from", "fileId" and "id".
     */
    private final ArrayList<HashMap<String, String>> dynamicList;
    private final ListView lvAttachment;
    private final  NoteAttachment noteAttachment;
    private final MySharedPreference myPreference;
    private final  AndroidDataStorage androidDataStorage;

    public AttachmentListAdapter(Activity activity, ArrayList<HashMap<String, String>> dynamicList, String Recorded_id,ListView lvAttachment) {
        this.activity = activity;
        this.dynamicList = dynamicList;
        this.Recorded_id=Recorded_id;
        this.lvAttachment=lvAttachment;
        noteAttachment=new NoteAttachment().getInstance(activity);
        myPreference=MySharedPreference.getInstance(activity);
        androidDataStorage=new AndroidDataStorage().getInstance(activity);

    }

    @Override
    public int getCount() {
        return dynamicList.size();
    }

    @Override
    public HashMap<String, String> getItem(int location) {
        return dynamicList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override public int getItemViewType(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched on first use and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.attachment_custom, parent, false);
        //check is screen shot of app is enable or disable
            if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
                // The flag applies to the whole activity window, not just this row, and it is set
                // again on each getView call.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }

        final IconicsTextView ivImage = convertView.findViewById(R.id.image);
            IconicsTextView remove = convertView.findViewById(R.id.remove);
        TextView text = convertView.findViewById(R.id.text);
        TextView size=convertView.findViewById(R.id.size);
        IconicsTextView download_or_downloaded=convertView.findViewById(R.id.download_or_downloaded);
        // Reset to the download glyph in the theme colour first, because a recycled row may still
        // show another row's check mark; the branches below then override it.
        download_or_downloaded.setText(R.string.faw_download);
        download_or_downloaded.setTextColor(ContextCompat.getColor(activity,myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        LinearLayout attachment_layout = convertView.findViewById(R.id.attachment_layout);
        ProgressBar progress_download=convertView.findViewById(R.id.progress_download);

        HashMap<String, String> values = dynamicList.get(position);
        // getOrDefault substitutes "" only when the key is absent; a key mapped to null still
        // yields null, which is why the extension tests check str for null.
        final String str = values.getOrDefault("filename","");
        text.setText(FromHtml.getHtmlBoldUnderLine(str,false,false));
        String sizeInKB=values.getOrDefault("fileSize","0");
        // A missing or empty size becomes "0" so parseDouble does not throw on an empty string.
        sizeInKB=sizeInKB!=null&&!sizeInKB.isEmpty()?sizeInKB:"0";
        // Rounds to two decimals, e.g. "12.345" gives 1234.5, which Math.round makes 1235, and
        // 1235/100.0 gives "12.35".
        sizeInKB = String.valueOf(Math.round(Double.parseDouble(sizeInKB)*100.0)/100.0);
        String fromStatus=values.getOrDefault("from","");
        // Zero becomes "0.0" after rounding, so zero sizes and any size below 0.005 hide the size
        // label.
        if(!sizeInKB.equals("0.0")) {
            size.setText(sizeInKB+ " KB");
            size.setVisibility(View.VISIBLE);
        }else{
            size.setVisibility(View.GONE);
        }

        // The position is captured when the row is bound, so the click removes whatever sits at
        // that index at click time.
        remove.setOnClickListener(v -> removeview(position));
       if (str != null) {
            // The first matching extension wins; endsWith is case-sensitive, so "A.PDF" falls
            // through to the generic icon, and the pdf and zip tests have no leading dot.
            if (str.endsWith(".ppt") || str.endsWith(".pptx")) {
                ivImage.setText(R.string.faw_file_powerpoint_o);
                ivImage.setTextColor(ContextCompat.getColor(activity, R.color.quantum_orange500));
            } else if (str.endsWith(".mp4") || str.endsWith(".mp3") || str.endsWith(".gif") || str.endsWith(".ogg") || str.endsWith(".mpg") || str.endsWith(".mpeg")) {
                ivImage.setText(R.string.faw_file_audio_o);
                ivImage.setTextColor(ContextCompat.getColor(activity, R.color.fileVideo));
            } else if (str.endsWith(".xls") || (str.endsWith(".xlsx"))) {
                ivImage.setTextColor(ContextCompat.getColor(activity, R.color.colorGreen));
                ivImage.setText(R.string.cmd_file_excel);
            } else if (str.endsWith(".jpg") || str.endsWith(".png") || str.endsWith(".jpeg")) {
                ivImage.setTextColor(ContextCompat.getColor(activity, R.color.fileVideo));
                ivImage.setText(R.string.cmd_file_image);
            } else if (str.endsWith(".txt")) {
                ivImage.setText(R.string.faw_file_text);
                ivImage.setTextColor(ContextCompat.getColor(activity, R.color.color_blue));
            }else if (str.endsWith(".doc") || str.endsWith(".docx")) {
                ivImage.setText(R.string.faw_file_word_o);
                ivImage.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentLightBlue));
            } else if (str.endsWith("pdf")) {
                ivImage.setText(R.string.faw_file_pdf_o);
                ivImage.setTextColor(ContextCompat.getColor(activity, R.color.checkoutRed));
            } else if (str.endsWith("zip")) {
                ivImage.setText(R.string.faw_file_archive_o);
                ivImage.setTextColor(ContextCompat.getColor(activity, R.color.archivecolor));
            } else {
                ivImage.setText(R.string.cmd_file);
                ivImage.setTextColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
            }
        } else {
           ivImage.setText(R.string.cmd_file);
           ivImage.setTextColor(myPreference.getDataInt("THEME_COLOR_PRIMARY"));
       }

       // Base state by origin: "noteEdit" and "list" rows show the download icon in the theme
       // colour, while any other or missing origin hides it; the spinner is hidden in all three
       // branches.
       if(fromStatus!=null){
            if(fromStatus.equals("noteEdit")||fromStatus.equals("list")){
                showDownloadIcon(download_or_downloaded,R.string.faw_download,View.VISIBLE,myPreference.getDataInt("THEME_COLOR_PRIMARY"),progress_download,View.GONE);
            }else{
                showDownloadIcon(download_or_downloaded,R.string.faw_download,View.GONE,R.color.checkinGreen,progress_download,View.GONE);
            }
        }else{
            showDownloadIcon(download_or_downloaded,R.string.faw_download,View.GONE,R.color.checkinGreen,progress_download,View.GONE);
       }
       // "list" rows never offer removal.
       if(fromStatus!=null&&fromStatus.equals("list")){
            remove.setVisibility(View.GONE);
       }
        // A set status overrides the base state: "downloading_started" shows only the spinner,
        // "downloaded" or an existing local copy shows a green check, and "downloading_cancel"
        // shows the download icon again.
        if(noteDownloadingStatus!=null&&!noteDownloadingStatus.isEmpty()){
            if(noteDownloadingStatus.equals("downloading_started")){
                showDownloadIcon(download_or_downloaded,R.string.faw_download,View.GONE,R.color.checkinGreen,progress_download,View.VISIBLE);
            }else if(noteDownloadingStatus.equals("downloaded")||
                    androidDataStorage.isFileExistOrNot(activity,str)!=null){
                showDownloadIcon(download_or_downloaded,R.string.faw_check,View.VISIBLE,R.color.checkinGreen,progress_download,View.GONE);
            }else if(noteDownloadingStatus.equals("downloading_cancel")){
                showDownloadIcon(download_or_downloaded,R.string.faw_download,View.VISIBLE,myPreference.getDataInt("THEME_COLOR_PRIMARY"),progress_download,View.GONE);
            }
        }else if((fromStatus.equals("list")||fromStatus.equals("noteEdit"))&&
        androidDataStorage.isFileExistOrNot(activity,str)!=null) {
            showDownloadIcon(download_or_downloaded, R.string.faw_check, View.VISIBLE, R.color.checkinGreen, progress_download, View.GONE);
        }
        // Opens whatever isFileExistOrNot returns for this file name.
        attachment_layout.setOnClickListener(v ->
                androidDataStorage.openFileViaSupportApp(activity,androidDataStorage.isFileExistOrNot(activity,str)));

        // Stores this row's fileId for a later permission retry, then opens the local copy if one
        // exists with a non-empty string form, or else starts a download that drives this row's
        // icon and spinner.
        download_or_downloaded.setOnClickListener(v -> {
            fileId=getItem(position).get("fileId");
            if(androidDataStorage.isFileExistOrNot(activity,str)!=null&&
                    !androidDataStorage.isFileExistOrNot(activity,str).toString().isEmpty()){
                androidDataStorage.openFileViaSupportApp(activity,androidDataStorage.isFileExistOrNot(activity,str));
            }else{
                downloadAttachment(fileId,progress_download,download_or_downloaded);
            }
        });
        // Runs last, so inside CampaignCreateActivity it overrides the choices above: remove is
        // always hidden and the icon is always shown.
        if(activity instanceof CampaignCreateActivity){
            remove.setVisibility(View.GONE);
            download_or_downloaded.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * iconColor is a colour resource id resolved through ContextCompat.getColor, so callers
     * passing the THEME_COLOR_PRIMARY preference rely on it holding a resource id, as at the icon
     * reset in getView.
     */
    private void showDownloadIcon(IconicsTextView download_or_downloaded,int fawDownloadOrCheck,
                                  int isIConVisible,int iconColor,ProgressBar progress_download,int progressVisibilityStatus){
        download_or_downloaded.setText(fawDownloadOrCheck);
        download_or_downloaded.setTextColor(ContextCompat.getColor(activity,iconColor));
        download_or_downloaded.setVisibility(isIConVisible);
        progress_download.setVisibility(progressVisibilityStatus);
    }
    public Activity getActivity() {
        return activity;
    }

    private void removeview(int position) {
        HashMap<String, String> values = getItem(position);
        String fromstatus=values.get("from");
        // "from" must be present. Draft rows are deleted on the server and leave the list only in
        // deleteRecord's success path.
        if(fromstatus.equals("draft")){
            String attachment_id= values.get("id");
            deleteRecord(attachment_id,position);
        }else {
            // Other rows are removed locally by index, then the ListView is passed to
            // Utils.setListViewHeightBasedOnChildren before the redraw.
            dynamicList.remove(position);
            Utils.setListViewHeightBasedOnChildren(lvAttachment);
            notifyDataSetChanged();
            ToastMsgCustom.ShowSuccessMsg(activity, "Attachment Deleted");
        }
    }
    public void clear() {
        // Empties the caller's list as well, since it is the same object.
        dynamicList.clear();
        notifyDataSetChanged();
    }
    private void deleteRecord(final String record_id, final int position) {
        new DeleteNote().getInstance(activity).deleteNote(activity, record_id, new DeleteNote.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                activity.runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(activity);
                    // A failed request dismisses any open dialog and leaves the list unchanged.
                    APIErrorHandling.Companion.displayHttpErrorHandling(activity,message);
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(() -> {
                // An empty body or the literal text "null" counts as an empty response and raises
                // an error dialog.
                if (!response.isEmpty() && !response.equals("null")) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Any "msg" other than "success" leaves the list unchanged with no
                        // message, and a reply without "msg" throws a JSONException that is only
                        // logged.
                        if(object.get("msg").equals("success")) {
                            // The row is removed by its id, so a change to the list while the
                            // request was running does not remove a different row.
                            dynamicList.removeIf(row -> record_id != null && record_id.equals(row.get("id")));
                            Utils.setListViewHeightBasedOnChildren(lvAttachment);
                            notifyDataSetChanged();
                            ToastMsgCustom.ShowSuccessMsg(activity, "Attachment Deleted");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogCustom.dismissDialog(activity);
                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error),
                            activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                }
            });}
        });
    }
    private void downloadAttachment(String fileId, ProgressBar progress_download, IconicsTextView download_or_downloaded){
        // The status is set before the request so that any redraw meanwhile shows the spinner.
        noteDownloadingStatus="downloading_started";
        showDownloadIcon(download_or_downloaded,R.string.faw_download,View.GONE,R.color.checkinGreen,progress_download,View.VISIBLE);
        DownloadNoteAttach.clear();
        // Recorded_id names the parent record and fileId the attachment within it.
        noteAttachment.downloadAttachment(activity, Recorded_id, fileId, new NoteAttachment.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                activity.runOnUiThread(() -> {
                    noteDownloadingStatus="downloading_cancel";
                    // Hides both the icon and the spinner; the next redraw with
                    // "downloading_cancel" shows the download icon again.
                    showDownloadIcon(download_or_downloaded,R.string.faw_download,View.GONE,myPreference.getDataInt("THEME_COLOR_PRIMARY"),progress_download,View.GONE);
                    AlertDialogCustom.dismissDialog(activity);
                    APIErrorHandling.Companion.displayHttpErrorHandling(activity,message);
                });
            }
            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(() -> {
                    if (!response.isEmpty() && !response.equals("null")) {
                        try {
                            AlertDialogCustom.dismissDialog(activity);
                            JSONObject object=new JSONObject(response);
                            // JSONObject.get returns an Integer for a numeric status, which equals
                            // the boxed 200; a string "200" would not match.
                            if(object.get("status").equals(200)){
                                JSONObject entry_list=object.getJSONObject("entry_list");
                                JSONArray file=entry_list.getJSONArray("file");
                                for (int i = 0; i < file.length(); i++){
                                    JSONObject file_object = file.getJSONObject(i);
                                    Iterator<String> iterator= file_object.keys();
                                    HashMap<String, Object> all_dynamic_file= new HashMap<>();
                                    while (iterator.hasNext()){
                                        String key= iterator.next();
                                        all_dynamic_file.put(key, file_object.get(key));
                                    }
                                    DownloadNoteAttach.add(all_dynamic_file);
                                    // The status becomes "downloaded" only if the "file" array has
                                    // at least one entry; an empty array leaves
                                    // "downloading_started" even though the check is shown below.
                                    noteDownloadingStatus="downloaded";
                                }
                                int fileSize = DownloadNoteAttach.size();
                                for (int i = 0; i < fileSize; i++) {
                                    String fileName = String.valueOf(DownloadNoteAttach.get(i).get("filename"));
                                    // String.valueOf turns a missing "filename" or "base64_string"
                                    // into the text "null".
                                    String base64 =String.valueOf(DownloadNoteAttach.get(i).get("base64_string"));
                                    new Utils.
                                            DownloadNoteFileAsync(activity).execute(fileName,base64,"1");
                                }
                                // The check appears once the async writes are started, not when
                                // they finish.
                                showDownloadIcon(download_or_downloaded,R.string.faw_check,View.VISIBLE,R.color.checkinGreen,progress_download,View.GONE);
                            }else{
                                AlertDialogCustom.dismissDialog(activity);
                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity,object);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertDialogCustom.dismissDialog(activity);
                            noteDownloadingStatus="downloading_cancel";
                            // A malformed reply restores the download icon so the user can retry.
                            showDownloadIcon(download_or_downloaded,R.string.faw_download,View.VISIBLE,myPreference.getDataInt("THEME_COLOR_PRIMARY"),progress_download,View.GONE);
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(activity);
                        // Resets the status but leaves the icon as it was until the next redraw.
                        noteDownloadingStatus="downloading_cancel";
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 90 retries the last tapped fileId, with no row views passed in.
        if (requestCode == 90) {
            downloadAttachment(fileId,null,null);
        }
    }
    //noteDownloadingStatus -downloading_started,downloading_cancel,downloaded
    public void refreshDownloadingStatus(String downloadingStatus){
        // Sets the shared status and redraws every row with it.
        noteDownloadingStatus=downloadingStatus;
        notifyDataSetChanged();
    }
}
