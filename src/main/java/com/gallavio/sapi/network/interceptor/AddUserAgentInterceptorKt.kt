package com.gallavio.sapi.network.interceptor

/**
 * Header name that AddUserAgentInterceptor adds to each request.
 */
const val USER_AGENT_HEADER = "User-Agent"
