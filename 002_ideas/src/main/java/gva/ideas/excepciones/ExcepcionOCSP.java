/*
 * Empty subtype of ExcepcionIdeas, told apart only by its class.
 */
package gva.ideas.excepciones;

public class ExcepcionOCSP extends ExcepcionIdeas
{
}
