package it.evec.jarvis.utility;

import java.util.Stack;

/**
 * The actions already performed, the last one on top (push, peek, isEmpty).
 */
public class History<T> extends Stack<T> {

	private static final long serialVersionUID = 1L;
}
