/*
 * Has no members of its own; callers catch it by type.
 */
package gva.ideas.excepciones;

public class ExcepcionDirectorio extends ExcepcionIdeas
{
}
