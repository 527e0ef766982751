package com.dornemex.infrastructure.utils;

/**
 * Times a piece of work from construction to {@link #stop()}.
 */
public class WorkingTimeTester {

	private final String name;
	private final long start = System.currentTimeMillis();

	public WorkingTimeTester(String name) {
		this.name = name;
	}

	/**
	 * Prints the name and the milliseconds since construction.
	 */
	public void stop() {
		System.out.println(name + " 用时: " + (System.currentTimeMillis() - start) + " ms");
	}
}
