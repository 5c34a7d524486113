/*
 * States of a task: waiting, running, or ended by finishing, failing or cancellation.
 */
package com.mivorio.dev331365.app440174;

public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
