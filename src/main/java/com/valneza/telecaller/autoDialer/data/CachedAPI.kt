package com.valneza.telecaller.autoDialer.data

import com.valneza.telecaller.autoDialer.data.model.CachedApiRequest

/**
 * The database's name for the one cached-request entity (table api_cache).
 */
typealias CachedAPI = CachedApiRequest
