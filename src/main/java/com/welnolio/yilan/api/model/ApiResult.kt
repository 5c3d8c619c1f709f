/*
 * Generic wrapper for video API responses; every field is nullable, so any field missing from the
 * body stays null.
 */
package com.welnolio.yilan.api.model

data class ApiResult<T>(var retcode: Int? = null,
                        var retmsg: String? = null,
                        var logid: String? = null,
                        var last_pg: Long? = null,
                        var data: T? = null)
