/*
 * Adds no members to ExcepcionIdeas; only its type sets it apart.
 */
package gva.ideas.excepciones;

public class ExcepcionCertificado extends ExcepcionIdeas
{
}
