/*
 * Sends a de-duplication check for one form field through DeDuplicationAPI and publishes the
 * outcome on a LiveData. Each call raises a counter in shared preferences before the request and
 * lowers it in whichever callback runs, so the stored value follows requests still awaiting a
 * reply. Each reply is filed into one of three maps chosen by field name and keyed by view id. All
 * of these hang off one shared map that is posted after every reply.
 */
package com.valneza.telecaller.deDuplication

import android.content.Context
import android.util.Log
import android.widget.TextView

import androidx.lifecycle.MutableLiveData

import com.valneza.telecaller.APIServices.DeDuplicationAPI
import com.valneza.telecaller.singleton.MySharedPreference

class DeDuplicationRepository(context: Context) {

    private val deDuplicationAPI: DeDuplicationAPI = DeDuplicationAPI(context).getInstance(context)
    internal val myPreference = MySharedPreference.getInstance(context)
    var deDuplicationLiveData: MutableLiveData<Any> = MutableLiveData()
    /**
     * This single map is reused for every post: it holds each field name's per-view map plus the
     * latest field_value, so observers see the accumulated state rather than only the newest
     * reply.
     */
    var mutableMap = mutableMapOf<String, Any>()
    var phoneIdMap = mutableMapOf<Int?, Any>()
    var emailIdMap = mutableMapOf<Int?, Any>()
    var nameIdMap = mutableMapOf<Int?, Any>()

    /**
     * Must be called from a coroutine; the result is not returned but arrives later through
     * deDuplicationLiveData from one of the listener callbacks below.
     */
    suspend fun getDeDuplicationData(moduleName: String,fieldName: String,elementData: Any?,elementValue: String, isPrimary: Boolean = false,allowDuplicateOn: String,duplicateAnalysis : String,duplicatePrevention : String,fieldsFilterType: String,currentRecordId: String = "",editTextOrTextInputLayout: Any?,deduplicationErrorText: TextView?,currentViewId: Int?)
    {
        myPreference.saveDataInt(
            "DEDUPLICATION_API_CALLED_COUNT",
            myPreference.getDataInt("DEDUPLICATION_API_CALLED_COUNT") + 1
        )
        deDuplicationAPI.deduplication(moduleName,fieldName,elementData,elementValue,isPrimary,allowDuplicateOn,duplicateAnalysis,duplicatePrevention,fieldsFilterType,currentRecordId,object : DeDuplicationAPI.VolleyResponseListener{
            override fun onError(message: String) {
                var responseMap = mutableMapOf<String, Any?>()
                responseMap["response"] = message
                responseMap["current_view"] = editTextOrTextInputLayout
                responseMap["error_textview"] = deduplicationErrorText
                // On error the caller's duplicatePrevention is replaced by "0", and the error
                // message takes the place of the response.
                responseMap["duplicate_prevention"] = "0"
                responseMap["field_name"] = fieldName
                // "phone" is checked before "email", so a name containing both goes to phoneIdMap.
                // For example, field "alt_phone" from view 12 stores phoneIdMap[12] and points
                // mutableMap["alt_phone"] at that map; a later reply for view 12 overwrites the
                // entry.
                if(fieldName.contains("phone")){
                    phoneIdMap[currentViewId] = responseMap
                    mutableMap[fieldName] = phoneIdMap
                }
                else if (fieldName.contains("email")){
                    emailIdMap[currentViewId] = responseMap
                    mutableMap[fieldName] = emailIdMap
                }
                else{
                    nameIdMap[currentViewId] = responseMap
                    mutableMap[fieldName] = nameIdMap
                }
                mutableMap["field_value"] = elementValue
                // postValue may be called off the main thread. If several posts arrive before
                // delivery, only the last is dispatched, but every post carries the same map, so
                // no entries are lost.
                deDuplicationLiveData.postValue(mutableMap)
                // This decrement balances the increment made before the request and happens only
                // after the result has been posted.
                myPreference.saveDataInt(
                    "DEDUPLICATION_API_CALLED_COUNT",
                    myPreference.getDataInt("DEDUPLICATION_API_CALLED_COUNT") - 1
                )
            }

            override fun onResponse(response: String) {
                var responseMap = mutableMapOf<String, Any?>()
                Log.e("de-duplication","responseMap : "+responseMap)
                responseMap["response"] = response
                responseMap["current_view"] = editTextOrTextInputLayout
                responseMap["error_textview"] = deduplicationErrorText
                // Unlike onError, the caller's duplicatePrevention value is passed through
                // unchanged.
                responseMap["duplicate_prevention"] = duplicatePrevention
                responseMap["field_name"] = fieldName
                if(fieldName.contains("phone")){
                    phoneIdMap[currentViewId] = responseMap
                    mutableMap[fieldName] = phoneIdMap
                }
                else if (fieldName.contains("email")){
                    emailIdMap[currentViewId] = responseMap
                    mutableMap[fieldName] = emailIdMap
                }
                else{
                    nameIdMap[currentViewId] = responseMap
                    mutableMap[fieldName] = nameIdMap
                }
                mutableMap["field_value"] = elementValue
                deDuplicationLiveData.postValue(mutableMap)
                myPreference.saveDataInt(
                    "DEDUPLICATION_API_CALLED_COUNT",
                    myPreference.getDataInt("DEDUPLICATION_API_CALLED_COUNT") - 1
                )
            }


        })
    }

    fun cancelRequest(context: Context) {
        deDuplicationAPI.cancelRequest(context)
    }
}
