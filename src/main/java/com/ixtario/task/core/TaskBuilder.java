/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixtario.task.core;

public class TaskBuilder {
}
