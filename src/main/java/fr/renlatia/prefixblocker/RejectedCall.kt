/*
 * One parsed rejected-call log entry, with an epoch-millisecond timestamp.
 */
package fr.renlatia.prefixblocker

data class RejectedCall(val number: String, val timestamp: Long, val dateDisplay: String)
