package org.torteria.workflow

// [isFinal] tells whether a task in this status is done processing
enum class TaskStatus (val isFinal: Boolean) {
    /**
     * Pending and Running are not final; Complete and Error both end processing.
     */
    Pending(false),
    Running(false),
    Complete(true),
    Error(true)
}
