/*
 * Declares the Retrofit endpoints of the mobile backend. These come in two styles. Suspend methods
 * return Result: Retrofit presents them as Call<Result<T>>, ResultCallAdapterFactory picks them
 * up, and ResultCall delivers them. Methods that return Call are passed to
 * ObservableRetrofitCallFactory, which may keep GETs in its calls cache. Most endpoints ask for
 * the JSON:API media type, while the token endpoints ask for plain JSON.
 */
package com.dalronor.smartspaces.backend.transport

import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.ActuatorRequest
import com.dalronor.smartspaces.backend.model.AuthToken
import com.dalronor.smartspaces.backend.model.BeBooking
import com.dalronor.smartspaces.backend.model.BeBookingInCluster
import com.dalronor.smartspaces.backend.model.BlueIdDeviceDetails
import com.dalronor.smartspaces.backend.model.ChangeUserPassword
import com.dalronor.smartspaces.backend.model.ExternalToken
import com.dalronor.smartspaces.backend.model.LoginData
import com.dalronor.smartspaces.backend.model.RefreshToken
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.model.User
import com.dalronor.smartspaces.backend.model.units.BeUnit
import jsonapi.ApiResource
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every path starts with '/', so Retrofit resolves it against the host of the base URL and drops
 * any path the base URL has.
 */
interface RestApi {

    /* ***** User ***** */

    @Headers("accept: application/vnd.api+json")
    @GET("/api/mobile-sdk/v1/users/me")
    fun user(): Call<ApiResource<User>>

    /**
     * A failure comes back as Result.Error instead of being thrown: this covers network errors,
     * non-2xx codes and an empty body.
     */
    @Headers("accept: application/vnd.api+json")
    @PUT("/api/mobile-sdk/v1/users/me/change_password")
    suspend fun changePassword(@retrofit2.http.Body data: ChangeUserPassword): Result<ApiResource<User>>

    /**
     * The three token endpoints share one path. They differ only in the type query value and in
     * the body model that is serialized.
     */
    @Headers("accept: application/json")
    @POST("/oauth/token?type=login")
    suspend fun usernamePasswordLogin(@retrofit2.http.Body data: LoginData): Result<AuthToken>

    @Headers("accept: application/json")
    @POST("/oauth/token?type=token")
    suspend fun oAuthLogin(@retrofit2.http.Body data: ExternalToken): Result<AuthToken>

    @Headers("accept: application/json")
    @POST("/oauth/token?type=exchange")
    suspend fun exchangeToken(@retrofit2.http.Body data: RefreshToken): Result<AuthToken>

    /* ****** Units with bookings ****** */

    @GET("/api/mobile-sdk/v1/units")
    @Headers("accept: application/vnd.api+json", "Cache-Control: no-cache", "x-sw-app-cache-network: x-sw-app-force-network")
    fun unitsFromNetwork(): Call<ApiResource<List<BeUnit>>>

    /**
     * This uses the same path as unitsFromNetwork; only the x-sw-app-cache-network header value
     * differs. BackendRefresh.IotUnits refreshes the cached entry for the network variant only.
     */
    @GET("/api/mobile-sdk/v1/units")
    @Headers("accept: application/vnd.api+json", "x-sw-app-cache-network: x-sw-app-force-cache")
    fun unitsFromCache(): Call<ApiResource<List<BeUnit>>>

    /**
     * Because this is a POST, shouldCache rejects it, so each enqueueCall sends it once through a
     * fresh wrapper.
     */
    @Headers("accept: application/vnd.api+json")
    @POST("/api/mobile-sdk/v1/unit_bookings")
    fun createBooking(@retrofit2.http.Body booking: BeBooking): Call<ApiResource<BeBooking>>

    /**
     * Retrofit URL-encodes bookingId into the path segment, so a slash inside the id cannot change
     * the path.
     */
    @Headers("accept: application/vnd.api+json")
    @PUT("/api/mobile-sdk/v1/unit_bookings/{id}/end_now")
    fun endBookingNow(@Path("id") bookingId: String): Call<ApiResource<BeBooking>>

    /**
     * Cache-Control: max-age=0 tells HTTP caches not to serve a stored copy without checking with
     * the server. The caller chooses the format of the time strings.
     */
    @GET("/api/mobile-sdk/v1/unit_bookings")
    @Headers("accept: application/vnd.api+json", "Cache-Control: max-age=0")
    fun getBookingsForUnit(@Query("starts-at") from: String, @Query("ends-at") to: String, @Query("unit-ids") unitId: String): Call<ApiResource<List<BeBooking>>>


    /**
     * Same query as getBookingsForUnit but without the unit-ids filter, so it covers all units in
     * the range.
     */
    @GET("/api/mobile-sdk/v1/unit_bookings")
    @Headers("accept: application/vnd.api+json", "Cache-Control: max-age=0")
    fun getAllBookings(@Query("starts-at") from: String, @Query("ends-at") to: String): Call<ApiResource<List<BeBooking>>>

    /**
     * BackendRefresh.MyBookings rebuilds this call to find its cached wrapper.
     */
    @GET("/api/mobile-sdk/v1/unit_bookings/current")
    @Headers("accept: application/vnd.api+json", "Cache-Control: max-age=0")
    fun myBookings(): Call<ApiResource<List<BeBooking>>>

    /**
     * The request body is a BeBookingInCluster, but the response is parsed as a single BeBooking.
     */
    @Headers("accept: application/vnd.api+json")
    @POST("/api/mobile-sdk/v1/unit_bookings/book_actuator")
    fun createBookingInCluster(@retrofit2.http.Body booking: BeBookingInCluster): Call<ApiResource<BeBooking>>

    /* ****** Acting ****** */

    @Headers("accept: application/vnd.api+json")
    @POST("/api/mobile-sdk/v1/actuator_acting_requests")
    fun postGatewayActuatorRequest(@retrofit2.http.Body request: ActuatorRequest): Call<ApiResource<ActuatorRequest>>

    /**
     * Same endpoint and body type as postGatewayActuatorRequest; only the added
     * x-alioli-http-valid-until header differs.
     */
    @Headers("accept: application/vnd.api+json", "x-alioli-http-valid-until: 1209600000")
    @POST("/api/mobile-sdk/v1/actuator_acting_requests")
    fun postBlueIdActuatorRequest(@retrofit2.http.Body request: ActuatorRequest): Call<ApiResource<ActuatorRequest>>

    /**
     * Both the path id and the body come from the caller; the response is parsed back into
     * Statistics.
     */
    @Headers("accept: application/vnd.api+json", "x-alioli-http-valid-until: 1209600000")
    @POST("/api/mobile-sdk/v1/user_devices/{id}/user_device_statistics")
    fun postStatistics(@Path("id") deviceId: String, @retrofit2.http.Body stats: Statistics): Call<ApiResource<Statistics>>

    /**
     * With Void? the body is not mapped to a model, so the outcome is known only from the status.
     */
    @Headers("accept: application/vnd.api+json")
    @PUT("/api/mobile-sdk/v1/actuator_blueid_locks/{id}")
    fun postBlueIdDeviceDetails(@Path("id") deviceId: String, @retrofit2.http.Body device: BlueIdDeviceDetails): Call<Void?>

    /**
     * Sends a POST with no body; both ids are URL-encoded into their own path segments.
     */
    @Headers("accept: application/vnd.api+json")
    @POST("/api/mobile-sdk/v1/user_devices/{id}/enable_admin_mode/{blueid_secure_object_id}")
    fun enableBlueIdAdminMode(@Path("id") deviceId: String, @Path("blueid_secure_object_id") blueIdSecureObjectId: String): Call<Void?>

    /**
     * Mirrors enableBlueIdAdminMode with the same two path segments, differing only in the action
     * segment.
     */
    @Headers("accept: application/vnd.api+json")
    @POST("/api/mobile-sdk/v1/user_devices/{id}/disable_admin_mode/{blueid_secure_object_id}")
    fun disableBlueIdAdminMode(@Path("id") deviceId: String, @Path("blueid_secure_object_id") blueIdSecureObjectId: String): Call<Void?>
}
