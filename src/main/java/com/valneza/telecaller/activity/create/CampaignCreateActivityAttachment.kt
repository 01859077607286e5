/*
 * Calls attachmentDataFromAPI for the selected template only when both it and the email subject
 * are non-empty.
 */
package com.valneza.telecaller.activity.create

internal fun CampaignCreateActivity.attachBottomSheetTemplate(selectedTemplate: String, emailTemplateSubject: String) {
    if (selectedTemplate.isNotEmpty() && emailTemplateSubject.isNotEmpty()) {
        attachmentDataFromAPI(selectedTemplate)
    }
}
