package com.dordazo.classroom.model;

/**
 * A material category or tag. PostMaterialFragment only declares a list and an adapter of them;
 * nothing is read from it.
 */
public class CategoriesAndTags {
}
