/*
 * Carries a user-facing message for network and cache failures.
 */
package com.ixvinix.app.data

class ApiException(message: String) : Exception(message)
