/*
 * Adds nothing to ExcepcionIdeas beyond a distinct type to catch.
 */
package gva.ideas.excepciones;

public class ExcepcionPoliticaPKI extends ExcepcionIdeas
{
}
