/*
 * Task lifecycle states, where isFinal is true only for Complete and Error.
 */
package org.torteria.dagobah

enum class TaskStatus(val isFinal: Boolean) {
    Pending(false),
    Running(false),
    Complete(true),
    Error(true)
}
