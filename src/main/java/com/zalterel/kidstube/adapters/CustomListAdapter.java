/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.zalterel.kidstube.adapters;

public class CustomListAdapter
{
}
