package com.m7.wide.orm.mapping;

/**
 * Declares no fields or methods and carries no behavior of its own.
 */
class OrderByAttrEditor$1
{
}
