/*
 * Three task states, preparing, running and finished, in declaration order.
 */
package com.bratelin.enums;

public enum TaskStatus
{
    PREPARING,
    RUNNING,
    FINISHED
}
