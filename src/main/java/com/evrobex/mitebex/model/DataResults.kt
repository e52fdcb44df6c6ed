/*
 * Declares an empty class with no members and no explicit supertype.
 */
package com.evrobex.mitebex.model

class DataResults
