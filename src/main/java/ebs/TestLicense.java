/*
 * Declares an empty public class in the ebs package, without members.
 */
package ebs;

public class TestLicense{};
